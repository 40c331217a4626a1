/*
 * Example: applies ShopSchema, which includes CatalogSchema, to the database that the tests use
 * (localhost by default; see DatabaseTest for the settings), then prints the applied changesets
 * and the tables. Running it again applies nothing twice.
 */
package example

import norvelor.DatabaseTest
import norvelor.utils.SchemaUtils

class CatalogSchema {
    void run() {
        schema {
            changeSet(id: "1", author: "example") {
                schemaUtils.createBasicTable("product", [name: "VARCHAR(40)", price: "DECIMAL(8,2)"])
                schemaUtils.createOneColumnTables([category: "VARCHAR(20)"])
                schemaUtils.addNotNullConstraints("product", [name: "VARCHAR(40)"])
            }
        }
    }
}

class ShopSchema {
    void run() {
        schema {
            include(CatalogSchema)
            changeSet(id: "1", author: "example") {
                sqlFile(path: "example/products.sql")
            }
        }
    }
}

class Example {
    static void main(String[] args) {
        def url = DatabaseTest.URL
        new SchemaUtils(jdbcUrl: url, dbArgs: [jdbcUrl: url, user: DatabaseTest.USER, password: DatabaseTest.PASSWORD]).runSchema(ShopSchema)
        def sql = DatabaseTest.sql
        sql.eachRow("SELECT FILENAME, ID FROM DATABASECHANGELOG WHERE AUTHOR = ? ORDER BY ORDEREXECUTED", ["example"]) {
            println "applied ${it.FILENAME}::${it.ID}"
        }
        ["product", "category"].each { table ->
            println "${table}: ${DatabaseTest.columns(table).join(', ')}"
        }
        sql.eachRow("SELECT name, price FROM product ORDER BY product_id") { println "product ${it.name} ${it.price}" }
    }
}
