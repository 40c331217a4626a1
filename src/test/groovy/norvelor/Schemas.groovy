/* Schema classes that the tests apply. */
package norvelor

/**
 * A single changeset that builds a two-column people table, which the loader test renders as
 * PeopleSchema.xml.
 */
class PeopleSchema {
    void run() {
        schema {
            changeSet(id: "1", author: "test") {
                createTable(tableName: "people") {
                    column(name: "id", type: "INT")
                    column(name: "name", type: "VARCHAR(20)")
                }
            }
        }
    }
}

class ShopSchema {
    void run() {
        schema {
            // The include comes before this changeset, so the orders table exists when the seed
            // SQL file runs.
            include(HelperSchema)
            changeSet(id: "1", author: "test") {
                sqlFile(path: "norvelor/seed.sql")
            }
        }
    }
}

class HelperSchema {
    void run() {
        schema {
            changeSet(id: "1", author: "test") {
                // The helpers build whole tables and constraints inside one changeset.
                schemaUtils.createBasicTable("orders", [note: "VARCHAR(20)"])
                schemaUtils.createOneColumnTables([color: "VARCHAR(10)"])
                schemaUtils.addNotNullConstraints("orders", [note: "VARCHAR(20)"])
            }
        }
    }
}

/**
 * Its run is empty, and the loader test uses it to check that a class without a schema block
 * fails.
 */
class NoSchema {
    void run() {
    }
}
