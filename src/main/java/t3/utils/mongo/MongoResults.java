package t3.utils.mongo;

import org.bson.Document;

public class MongoResults {

	public static boolean isOk(Document d) {
		if (d == null || !d.containsKey("ok"))
			return false;

		Object value = d.get("ok");
		if (value == null)
			return false;

		// The server may report ok as a double, an int or a long; any other value, such as 0,
		// counts as failure.
		return value instanceof Number && ((Number) value).doubleValue() == 1;
	}
}
