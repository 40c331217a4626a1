/*
 * Applies ShopSchema once and then checks what it left in the database. The included HelperSchema
 * is logged once, the SQL file's row is present, and the helper methods built tables with the
 * expected columns, keys, defaults and constraints.
 */
package norvelor

import java.sql.SQLException

import org.junit.BeforeClass
import org.junit.Test

import static org.junit.Assert.assertThrows

class SchemaClassTest extends DatabaseTest {

    /**
     * Runs once before all tests, so every test only reads the state this run leaves behind.
     */
    @BeforeClass
    static void applyShop() {
        schemaUtils().runSchema(ShopSchema)
    }

    @Test
    void appliesIncludedSchema() {
        // An included schema is logged under its fully qualified class name plus .xml, for example
        // norvelor.HelperSchema.xml.
        assert sql.firstRow("SELECT COUNT(*) AS n FROM DATABASECHANGELOG WHERE FILENAME = ${HelperSchema.name + '.xml'}").n == 1
    }

    @Test
    void runsSqlFile() {
        assert sql.rows("SELECT note FROM orders")*.note == ["first"]
    }

    @Test
    void helpersBuildTables() {
        // createBasicTable places a <table>_id key before the given columns and load_time after
        // them. createOneColumnTables does the same for each map entry and names the middle column
        // "column".
        assert columns("orders") == ["orders_id", "note", "load_time"]
        assert columns("color") == ["color_id", "column", "load_time"]
        def id = sql.firstRow("SELECT column_type, column_key, extra FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = 'orders' AND column_name = 'orders_id'")
        assert id.column_type.contains("unsigned") && id.column_key == "PRI" && id.extra == "auto_increment"
        def loadTime = sql.firstRow("SELECT data_type, column_default FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = 'color' AND column_name = 'load_time'")
        assert loadTime.data_type == "timestamp" && loadTime.column_default.toLowerCase().startsWith("current_timestamp")
        // The constraint from addNotNullConstraints rejects a null note.
        assertThrows(SQLException) { sql.execute("INSERT INTO orders (note) VALUES (?)", [null]) }
    }
}
