// Stand-in for the host platform: runs SQL on one JDBC database for every route, named by the system
// property kd.db.url (by default an in-memory H2 database in PostgreSQL mode that lives as long as
// the JVM). The platform's own tables are created when the database is first opened.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class DB {

    private static final String DEFAULT_URL =
            "jdbc:h2:mem:kd;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

    private static final String PLATFORM_TABLES =
            "create table if not exists t_meta_entitydesign (fid varchar(36) primary key, fnumber varchar(100),"
            + " fmasterid varchar(36), fparentid varchar(36), fmodeltype varchar(50), fistemplate char(1) default '0',"
            + " ftype char(1) default '0', finheritpath varchar(500), fcreatedate timestamp);"
            + "create table if not exists t_meta_entitydesign_l (fid varchar(36), flocaleid varchar(10), fname varchar(200),"
            + " primary key (fid, flocaleid));"
            + "create table if not exists t_meta_formdesign (fnumber varchar(100) primary key, fentityid varchar(36),"
            + " fmodeltype varchar(50));"
            + "create table if not exists t_meta_mainentityinfo (fid varchar(100) primary key, fdentityid varchar(36),"
            + " fbizappid varchar(36));"
            + "create table if not exists t_meta_mainentityinfo_l (fid varchar(100), flocaleid varchar(10),"
            + " fname varchar(200), primary key (fid, flocaleid));"
            + "create table if not exists t_meta_bizunitrelform (fbizappid varchar(36), fformid varchar(36),"
            + " primary key (fbizappid, fformid));"
            + "create table if not exists t_meta_bizapp (fid varchar(36) primary key, fmasterid varchar(36))";

    private static Connection connection;

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /** Reads the whole result into a data set whose fields are the column labels. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(md.getColumnLabel(i + 1), DataType.StringType);
            }
            DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                builder.append(row);
            }
            return builder.build();
        });
    }

    /** For the host's part: runs DDL or DML, such as "runscript from 'classpath:permission-schema.sql'". */
    public static void execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException("execute failed: " + sql, e);
        }
    }

    private static synchronized PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("kd.db.url", DEFAULT_URL));
            try (Statement st = connection.createStatement()) {
                st.execute(PLATFORM_TABLES);
            }
        }
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
