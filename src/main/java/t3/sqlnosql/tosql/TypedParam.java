package t3.sqlnosql.tosql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement parameter with the type it is bound as.
 */
public final class TypedParam {
    private final SqlType type;
    private final Object value;

    public TypedParam(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public void bind(PreparedStatement statement, int index) throws SQLException {
        if (value == null) {
            // Null is bound as SQL NULL of the type's JDBC code, JSON included.
            statement.setNull(index, type.getJdbcType());
        } else if (type == SqlType.TEXT || type == SqlType.JSON) {
            // JSON goes as text so that drivers without a JSON type accept it too.
            statement.setString(index, value.toString());
        } else {
            // Other values go to the driver with their JDBC type for conversion.
            statement.setObject(index, value, type.getJdbcType());
        }
    }
}
