package norvelor

import org.junit.Test

class SchemaUtilsTest extends DatabaseTest {

    @Test
    void runsSchemaClassOnce() {
        def utils = schemaUtils()
        utils.runSchema(PeopleSchema)
        assert columns("people") == ["id", "name"]
        utils.runSchema(PeopleSchema)
        assert sql.firstRow("SELECT COUNT(*) AS n FROM DATABASECHANGELOG WHERE FILENAME = ${PeopleSchema.name + '.xml'}").n == 1
    }
}
