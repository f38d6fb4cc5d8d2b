package t3.utils.mongo;

import org.bson.Document;

public class MongoResults {

	public static boolean isOk(Document d) {
		if (d == null || !d.containsKey("ok"))
			return false;

		Object value = d.get("ok");
		if (value == null)
			return false;

		// The server may report ok as a double or an int; any other value, such as 0, counts as
		// failure.
		return value.equals(1d) || value.equals(1);
	}
}
