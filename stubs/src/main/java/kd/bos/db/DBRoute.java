// Stand-in for the host platform: names the database a statement runs on. Every route of the
// stand-in leads to the one database of DB.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute meta = new DBRoute();
    public static final DBRoute basedata = new DBRoute();
    public static final DBRoute permission = new DBRoute();
}
