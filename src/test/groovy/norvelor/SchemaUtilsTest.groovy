/*
 * Drives SchemaUtils directly. Running a schema class twice applies it only once and records the
 * driver class for the URL. An XML changelog can run through a supplied DataSource. A missing,
 * empty or unrecognized URL stops the run.
 */
package norvelor

import java.sql.SQLException

import com.mysql.cj.jdbc.MysqlDataSource
import norvelor.utils.SchemaUtils
import org.junit.Test

import static org.junit.Assert.assertThrows

class SchemaUtilsTest extends DatabaseTest {

    @Test
    void runsSchemaClassOnce() {
        def utils = schemaUtils()
        utils.runSchema(PeopleSchema)
        assert columns("people") == ["id", "name"]
        // After the run, dbArgs holds the class name of the driver that accepts the URL.
        assert utils.dbArgs.driverClass == "com.mysql.cj.jdbc.Driver"
        // The second run changes nothing, and the change log still holds a single row for this
        // class.
        utils.runSchema(PeopleSchema)
        assert sql.firstRow("SELECT COUNT(*) AS n FROM DATABASECHANGELOG WHERE FILENAME = ${PeopleSchema.name + '.xml'}").n == 1
    }

    @Test
    void appliesXmlChangelogThroughGivenDataSource() {
        def dataSource = new MysqlDataSource(url: DatabaseTest.URL, user: USER, password: PASSWORD)
        // Neither jdbcUrl nor dbArgs is set here, so the connection comes only from the
        // DataSource.
        new SchemaUtils(dataSource: dataSource).runSchema("norvelor/changelog.xml")
        assert columns("books") == ["title"]
    }

    @Test
    void needsJdbcUrlThatADriverAccepts() {
        // Null and the empty string both give the same IllegalStateException. A URL that is set
        // but that no driver accepts fails with SQLException instead.
        [null, ""].each { url ->
            def e = assertThrows(IllegalStateException) { new SchemaUtils(jdbcUrl: url, dbArgs: [:]).runSchema(PeopleSchema) }
            assert e.message == "The schema util MUST have jdbcUrl property set"
        }
        assertThrows(SQLException) { new SchemaUtils(jdbcUrl: "jdbc:nosuch:x", dbArgs: [:]).runSchema(PeopleSchema) }
    }
}
