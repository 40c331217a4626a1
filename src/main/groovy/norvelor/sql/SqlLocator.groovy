/*
 * Finds the provider of a JDBC URL: its driverClass is the class of the driver on the classpath
 * that accepts the URL, as java.sql.DriverManager picks it.
 */
package norvelor.sql

import java.sql.DriverManager

class SqlLocator {

    static def getProvider(String jdbcUrl) {
        return [driverClass: DriverManager.getDriver(jdbcUrl).getClass()]
    }
}
