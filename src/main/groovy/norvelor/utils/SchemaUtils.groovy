/*
 * Runs Liquibase changelogs against a database and provides table-building helpers that issue
 * createTable and addNotNullConstraint calls. runSchema configures a lazily created, cached
 * SpringLiquibase whose data source is either the given one or a c3p0 pool built from dbArgs. When
 * dbArgs has no driverClass, it is derived from jdbcUrl, and an unset jdbcUrl raises
 * IllegalStateException.
 */
package norvelor.utils

import javax.sql.DataSource

import liquibase.integration.spring.SpringLiquibase

import norvelor.schema.loader.GroovyClassSchemaResource
import norvelor.sql.SqlLocator

import org.apache.commons.lang3.StringUtils
import org.springframework.core.io.DefaultResourceLoader

import com.mchange.v2.c3p0.ComboPooledDataSource

class SchemaUtils {

    String jdbcUrl
    DataSource dataSource
    SpringLiquibase springLiquibase
    /**
     * Used only when dataSource is unset; a missing driverClass entry is written back into it, so
     * it must be non-null and writable.
     */
    def dbArgs

    private static final def NO_PROPERTY_ERROR_PREFIX = "The schema util MUST have"
    private static final def NO_PROPERTY_ERROR_POSTFIX = "property set"
    private static final def JDBC_URL = "jdbcUrl"

    void addNotNullConstraints(String tableName, Map<String, String> columns) {
        columns.each { column, dataType ->
            addNotNullConstraint(tableName: tableName, columnName: column, columnDataType: dataType)
        }
    }

    /**
     * creates a very basic table, which more or less just has an id
     * @param tableName
     * @param columns, those columns that should be added in addition to the ID
     */
    void createBasicTable(String tableName, Map<String, String> columns) {
        createTable(tableName: tableName) {
            // The id column is named after the table, e.g. table "users" gets "users_id".
            column(name: "${tableName}_id", type: "BIGINT UNSIGNED", autoIncrement: true) {constraints(nullable: false, primaryKey: true)}
            columns.each { name, type ->
                column(name: name, type: type)
            }
            column(name: "load_time", type: "TIMESTAMP", defaultValueComputed: "CURRENT_TIMESTAMP") { constraints(nullable: false) }
        }
    }

    /**
     * creates a one column table
     * @param columns keys equal the table name
     *          values equal the type of the column, which is named "column"
     */
    void createOneColumnTables(Map<String, String> columns) {
        // The map key [column: type] is the literal "column", so {"color": "VARCHAR(10)"} gives
        // table color with color_id, column and load_time.
        columns.each { String column, String type ->
            createBasicTable(column, [column: type])
        }
    }

    void runSchema(def schema) {
        def liquibase = getSpringLiquibase()
        if (schema instanceof Class) {
            liquibase.resourceLoader = new GroovyClassSchemaResource()
            // The changelog name is the fully qualified class name plus ".xml", e.g. a.B becomes
            // "a.B.xml".
            liquibase.changeLog = "${schema.name}.xml"
        } else {
            liquibase.changeLog = schema
            liquibase.resourceLoader = new DefaultResourceLoader()
        }

        liquibase.contexts = StringUtils.EMPTY

        // Setting properties alone does nothing; this call runs the changelog right away.
        liquibase.afterPropertiesSet()
    }

    SpringLiquibase getSpringLiquibase() {
        // The cached instance is reused, so each runSchema overwrites its changelog and loader.
        if (springLiquibase) {
            return springLiquibase
        }

        springLiquibase = new SpringLiquibase()
        springLiquibase.dataSource = getDataSource()

        return springLiquibase
    }

    DataSource getDataSource() {
        if (dataSource) return dataSource

        if (!dbArgs.driverClass) {
            dbArgs.driverClass = getDriverClass()
        }
        // The new pool is stored in dataSource, so later calls reuse it.
        dataSource = new ComboPooledDataSource(dbArgs)
        return dataSource
    }

    String getDriverClass() {
        SqlLocator.getProvider(getJdbcUrl()).driverClass.name
    }

    String getJdbcUrl() {
        // Groovy truth treats an empty URL as missing too.
        return jdbcUrl ?: handleMissingProperty(JDBC_URL)
    }

    private def handleMissingProperty(String propertyName) {
        throw new IllegalStateException("${NO_PROPERTY_ERROR_PREFIX} ${propertyName} ${NO_PROPERTY_ERROR_POSTFIX}")
    }

}
