/*
 * Serves a database changelog schema as a Spring resource. A name ending in .sql or .xml is read
 * through Spring's default loader; any other name is loaded as a class, instantiated and run, and
 * the closure it hands to schema is rendered by a MarkupBuilder into a Liquibase databaseChangeLog
 * document. The class is also its own ResourceLoader, so each location it is asked for becomes a
 * new instance of itself.
 */
package norvelor.schema.loader

import groovy.xml.MarkupBuilder
import norvelor.utils.SchemaUtils
import org.springframework.core.io.DefaultResourceLoader
import org.springframework.core.io.Resource
import org.springframework.core.io.ResourceLoader

class GroovyClassSchemaResource implements Resource, ResourceLoader {
    String className
    private ClassLoader classLoader
    DefaultResourceLoader defaultResourceLoader = new DefaultResourceLoader()

    /**
     * On the first call with no loader set, the thread's context class loader is stored, and later
     * calls reuse it.
     */
    ClassLoader getClassLoader() {
        if (classLoader == null) {
            classLoader = Thread.currentThread().contextClassLoader
        }
        return classLoader
    }

    @Override
    boolean exists() {
        try {
            getClassLoader().loadClass(className)
            return true
        } catch (ClassNotFoundException e) {
            return false
        }
    }

    @Override
    boolean isReadable() {
        return false
    }

    @Override
    boolean isOpen() {
        return false
    }

    @Override
    URL getURL() {
        return null
    }

    @Override
    URI getURI() {
        return null
    }

    @Override
    File getFile() {
        return null
    }

    @Override
    long contentLength() {
        throw new UnsupportedOperationException("not supported")
    }

    @Override
    long lastModified() {
        throw new UnsupportedOperationException("not supported")
    }

    @Override
    Resource createRelative(String relativePath) {
        throw new UnsupportedOperationException("not supported")
    }

    @Override
    String getFilename() {
        return className
    }

    @Override
    String getDescription() {
        return className
    }

    @Override
    InputStream getInputStream() {
        // File-style names skip class loading entirely.
        if (className.endsWith(".sql") || className.endsWith(".xml")) {
            return defaultResourceLoader.getResource(className).inputStream
        }
        // Needs a no-argument constructor, and an unknown class throws ClassNotFoundException
        // here.
        Object schema = getClassLoader().loadClass(className).newInstance()
        def writer = new StringWriter()
        def xml = new MarkupBuilder(writer)
        def xmlClosure
        def schemaUtils = new SchemaUtils()
        // the schema class hands its closure over through schema { ... }
        schema.metaClass.schema = { Closure closure ->
            xmlClosure = closure
            return closure
        }
        // include(a.B) emits an include element with file a.B.xml, which getResource turns back
        // into the class name a.B.
        schema.metaClass.include = { Class clazz ->
            include(file: "${clazz.name}.xml")
        }
        // unknown calls of the schema class become markup
        schema.metaClass.methodMissing = { String name, args ->
            xml.invokeMethod(name, args)
        }
        // Only schemaUtils resolves; any other unknown property reads as null instead of failing.
        schema.metaClass.propertyMissing = { String name ->
            if (name == "schemaUtils") {
                return schemaUtils
            }
            return null
        }

        // Methods that schemaUtils lacks also become markup in the same builder.
        schemaUtils.metaClass.methodMissing = { String name, args ->
            xml.invokeMethod(name, args)
        }

        // The run is what captures xmlClosure, so if it never calls schema, xmlClosure stays null
        // and the next line throws.
        schema.run()
        xmlClosure.setDelegate(xml)
        // Owner first, so the schema class's include and schemaUtils win over the builder.
        xmlClosure.setResolveStrategy(Closure.OWNER_FIRST)
        // The captured closure becomes the body of the root element.
        xml.databaseChangeLog(xmlns: "http://www.liquibase.org/xml/ns/dbchangelog",
                "xmlns:xsi": "http://www.w3.org/2001/XMLSchema-instance",
                "xsi:schemaLocation": "http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-2.0.xsd", xmlClosure)
        // UTF-8, which a parser assumes for XML without an encoding declaration.
        return new ByteArrayInputStream(writer.toString().getBytes("UTF-8"))
    }

    @Override
    Resource getResource(String location) {
        // This strips a trailing .xml unless such a file exists, so "a.B.xml" becomes "a.B", while
        // .sql locations and real .xml files keep their suffix and are later read as files.
        if (location.endsWith(".xml") && !defaultResourceLoader.getResource(location).exists()) {
            location = location.substring(0, location.length() - 4)
        }
        return new GroovyClassSchemaResource(className: location)
    }

    void setClassLoader(ClassLoader classLoader) {
        // The .@ form writes the field directly, bypassing the property setter, so this setter
        // does not call itself.
        this.@classLoader = classLoader
    }
}
