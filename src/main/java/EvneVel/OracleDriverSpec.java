/*
 * Driver descriptor that names the Oracle JDBC driver class and creates fresh instances of itself.
 */
package EvneVel;

class OracleDriverSpec extends BaseDriverDescriptor {
	@Override
	public String getDriverClassName() {
		return "oracle.jdbc.driver.OracleDriver";
	}

	@Override
	public DriverDescriptor newInstance() {
		return new OracleDriverSpec();
	}
}
