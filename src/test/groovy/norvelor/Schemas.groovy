/* Schema classes that the tests apply. */
package norvelor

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
