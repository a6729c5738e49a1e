package net.zensanix.query;

/**
 * Every statement in createSql uses IF NOT EXISTS, so running it again changes nothing. The ALTER
 * TABLE arrays have no such guard: each statement fails if its column already exists. Because
 * createSql already declares those columns, the arrays apply only to tables made before them.
 * assortmentListingSql copies every customer into assortment_listing with OrderType 'Order'.
 * Nothing in that table is unique, so running the INSERT twice duplicates every row. Tabs inside
 * the column definitions are plain whitespace to SQLite.
 */
public final class CustomerSchema {

	// SQL for creating the tables for the Customer Database
	public static final String[] createSql = {
			// Create the Customers Table
			"CREATE TABLE IF NOT EXISTS customers(" +
					"CustID     TEXT PRIMARY KEY," +
					"Name       TEXT NOT NULL," +
					"assortment TEXT," +
					"extra1 \tTEXT," +
					"extra2 \t\tTEXT," +
					"extra3 \t\tTEXT," +
					"extra4 \t\tTEXT," +
					"contactname \tTEXT," +
					"address1 \tTEXT," +
					"address2 \tTEXT," +
					"city \t\tTEXT," +
					"stateabbrev \tTEXT," +
					"zipcode \t\tTEXT," +
					"phonenumber \tTEXT," +
					"paymentterms TEXT," +
					"credithold \tTEXT," +
					"creditlimit TEXT," +
					"substitutionenabled INT," +
					"email TEXT," +
				    "surchargethreshold NUMERIC," +
				    "surchargeamount NUMERIC," +
				    "discountthreshold NUMERIC," +
				    "discountamount NUMERIC" +
			")",
			// Create the assortment listing database
			"CREATE TABLE IF NOT EXISTS assortment_listing(" +
					"CustID      TEXT NOT NULL," +
					"OrderType   TEXT NOT NULL," +
					"assortment  TEXT" +
			")",
			// Create the searchfilters table
			"CREATE TABLE IF NOT EXISTS searchfilters(" +
					"    CustID            TEXT NOT NULL," +
					"    TemplateName      TEXT NOT NULL," +
					"    TemplateID        NUMERIC NOT NULL" +
			")"
	};

	/**
	 * SQL for creating the assortment listing table and copying the
	 * assortments from the customers table into it.
	 */
	public static final String[] assortmentListingSql = {
			// Create the assortment listing database
			"CREATE TABLE IF NOT EXISTS assortment_listing(" +
					"CustID      TEXT NOT NULL," +
					"OrderType   TEXT NOT NULL," +
					"assortment" +
					")",
			// Add the items from the Customers Database into the Assortment Listing Table
			"INSERT INTO assortment_listing (CustID, OrderType, assortment) " +
					"SELECT CustID, 'Order', assortment FROM customers"
	};

	/**
	 * SQL For updating the Customers Database Adding the Customer Extra 
	 * Fields
	 */
	public static final String[] addColumnsSql = { 
		"ALTER TABLE customers ADD COLUMN extra1 TEXT",
		"ALTER TABLE customers ADD COLUMN extra2 TEXT",
		"ALTER TABLE customers ADD COLUMN extra3 TEXT",
		"ALTER TABLE customers ADD COLUMN extra4 TEXT",
		"ALTER TABLE customers ADD COLUMN contactname TEXT",
		"ALTER TABLE customers ADD COLUMN address1 TEXT",
		"ALTER TABLE customers ADD COLUMN address2 TEXT",
		"ALTER TABLE customers ADD COLUMN city TEXT",
		"ALTER TABLE customers ADD COLUMN stateabbrev TEXT",
		"ALTER TABLE customers ADD COLUMN zipcode TEXT",
		"ALTER TABLE customers ADD COLUMN phonenumber TEXT",
		"ALTER TABLE customers ADD COLUMN paymentterms TEXT",
		"ALTER TABLE customers ADD COLUMN credithold TEXT",
		"ALTER TABLE customers ADD COLUMN creditlimit TEXT"
	};

	/**
	 * SQL to add the new customer pricing fields. These fields will be used 
	 * to put extra charges on orders based on the order total.
	 */
	public static final String[] addPricingColumnsSql = {
		"ALTER TABLE customers ADD COLUMN surchargethreshold NUMERIC",
		"ALTER TABLE customers ADD COLUMN surchargeamount NUMERIC",
		"ALTER TABLE customers ADD COLUMN discountthreshold NUMERIC",
		"ALTER TABLE customers ADD COLUMN discountamount NUMERIC"
	};
}
