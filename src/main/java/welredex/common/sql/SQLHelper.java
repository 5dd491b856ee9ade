package welredex.common.sql;

/**
 * Builds SQL statement text. Each method appends to a <CODE>StringBuffer</CODE>; values are left
 * as <CODE>?</CODE> parameter markers, set columns before the markers of the condition.
 */
public class SQLHelper
{
    /**
     * insert into tab (c1, c2) values (?, ?)
     */
    public static void insert(StringBuffer str, String tab, String[] cols)
    {
        str.append("insert into ").append(tab).append(" (");
        list(str, cols, ", ");
        str.append(") values (");
        for (int i = 0; i < cols.length; i++)
        {
            str.append(i == 0 ? "?" : ", ?");
        }
        str.append(")");
    }
    
    /**
     * select cols from tab corr [where cond] [order by orderBy]; all columns when cols is null.
     */
    public static void select(StringBuffer str, String tab, String corr, String[] cols, String cond, String[] orderBy)
    {
        str.append("select ");
        if (cols == null) str.append("*");
        else list(str, cols, ", ");
        from(str, tab, corr);
        where(str, cond);
        orderBy(str, orderBy);
    }
    
    /**
     * select cols from tab corr where k1 = ? and k2 = ? [order by orderBy]
     */
    public static void select(StringBuffer str, String tab, String corr, String[] cols, String[] keys, String[] orderBy)
    {
        select(str, tab, corr, cols, keyCondition(keys), orderBy);
    }
    
    /**
     * update tab set c1 = ?, c2 = ? [where cond]
     */
    public static void update(StringBuffer str, String tab, String[] cols, String cond)
    {
        str.append("update ").append(tab).append(" set ");
        list(str, cols, " = ?, ");
        str.append(" = ?");
        where(str, cond);
    }
    
    /**
     * update tab set c1 = ?, c2 = ? where k1 = ? and k2 = ?
     */
    public static void update(StringBuffer str, String tab, String[] cols, String[] keys)
    {
        update(str, tab, cols, keyCondition(keys));
    }
    
    /**
     * delete from tab corr [where cond]
     */
    public static void delete(StringBuffer str, String tab, String corr, String cond)
    {
        str.append("delete");
        from(str, tab, corr);
        where(str, cond);
    }
    
    /**
     * delete from tab where k1 = ? and k2 = ?
     */
    public static void delete(StringBuffer str, String tab, String[] keys)
    {
        delete(str, tab, null, keyCondition(keys));
    }
    
    /**
     * " from tab [corr]"
     */
    public static void from(StringBuffer str, String tab, String corr)
    {
        str.append(" from ").append(tab);
        if (corr != null && corr.length() > 0) str.append(" ").append(corr);
    }
    
    /**
     * " where cond"; nothing when the condition is null or empty.
     */
    public static void where(StringBuffer str, String cond)
    {
        if (cond != null && cond.trim().length() > 0) str.append(" where ").append(cond);
    }
    
    private static void orderBy(StringBuffer str, String[] orderBy)
    {
        if (orderBy == null || orderBy.length == 0) return;
        str.append(" order by ");
        list(str, orderBy, ", ");
    }
    
    private static String keyCondition(String[] keys)
    {
        StringBuffer cond = new StringBuffer();
        list(cond, keys, " = ? and ");
        cond.append(" = ?");
        return cond.toString();
    }
    
    private static void list(StringBuffer str, String[] items, String separator)
    {
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0) str.append(separator);
            str.append(items[i]);
        }
    }
}
