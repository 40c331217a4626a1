/*
 * Checks that GroovyClassSchemaResource turns a schema class name ending in .xml into a
 * databaseChangeLog XML document, reads a slash-separated .xml name as a plain file, and fails
 * when the class has no schema or cannot be found.
 */
package norvelor

import groovy.xml.XmlSlurper
import norvelor.schema.loader.GroovyClassSchemaResource
import org.junit.Test

import static org.junit.Assert.assertThrows

class GroovyClassSchemaResourceTest {
    def loader = new GroovyClassSchemaResource()

    @Test
    void rendersSchemaClass() {
        def resource = loader.getResource("norvelor.PeopleSchema.xml")
        // A class name that cannot be found still yields a resource object, but that resource
        // reports that it does not exist.
        assert resource.exists() && !loader.getResource("norvelor.NoSuch.xml").exists()
        def log = new XmlSlurper().parse(resource.inputStream)
        assert log.name() == "databaseChangeLog"
        assert log.changeSet.@id == "1" && log.changeSet.createTable.@tableName == "people"
    }

    @Test
    void readsXmlNameAsFile() {
        def log = new XmlSlurper().parse(new GroovyClassSchemaResource(className: "norvelor/changelog.xml").inputStream)
        assert log.changeSet.createTable.@tableName == "books"
    }

    @Test
    void failsWithoutSchemaOrClass() {
        // Both failures surface when the stream is read: NoSchema's empty run leaves nothing to
        // render, and an unknown class gives ClassNotFoundException.
        assertThrows(NullPointerException) { loader.getResource("norvelor.NoSchema").inputStream }
        assertThrows(ClassNotFoundException) { loader.getResource("norvelor.NoSuch").inputStream }
    }
}
