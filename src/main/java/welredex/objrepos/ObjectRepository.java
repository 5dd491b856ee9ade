package welredex.objrepos;

/**
 * <p>A persistent store or repository that can be used to store and retrieve objects via queries on their properties.
 *
 * <p>It is expected that the implementer will provide the required additional setup
 * of the repository (reading of a configuration file specifying what type of objects
 * to persist with what identifying key, setting up of class loaders, etc...)
 *
 * @see welredex.objrepos.jdbc.JdbcObjectRepository
 * @see welredex.objrepos.jdbc.JavaBeanJdbcObjectRepository
 *
 */
public interface ObjectRepository
{
   /**
     * Add an object to the repository
     *
     * @param obj the object being added
     */
    public void add(Object obj) throws ObjectRepositoryException;

    /**
     * Delete all objects that match the specified condition with the given parameters.
     *
     * @param condition an SQL specifying which db column values should match the
     *   condition names when querying. For example:
     *   "(col1 = ? or col2 = ?) and col3 = ?"
     * @param parameters the values to match against the condition names in condition i.e. [entry_date, title, author]
     *
     * @return the number of objects deleted
     */
    public int deleteByCondition(String condition, Object[] parameters) throws ObjectRepositoryException;

    /**
     * Update the specified fields of all objects that match the specified condition with the given parameters.
     *
     * @param condition an SQL specifying which db column values should match the
     *   condition names when querying. For example:
     *   "(col1 = ? or col2 = ?) and col3 = ?"
     * @param parameters the values to match against the condition names in condition i.e. [entry_date, title, author]
     * @param object the object containing the values that will be written to the database
     * @return the number of objects whose values were updated
     */
    public int updateByCondition(String condition, Object[] parameters, Object object) throws ObjectRepositoryException;

    /**
     * Update the specified fields of all objects that match the specified condition with the given parameters.
     *
     * @param condition an SQL specifying which db column values should match the
     *   condition names when querying. For example:
     *   "(col1 = ? or col2 = ?) and col3 = ?"
     * @param parameters the values to match against the condition names in condition i.e. [entry_date, title, author]
     * @param fields the field names of the objects that should be updated
     * @param values the values that should be written to the database
     * @return the number of objects whose values were updated
     */
    public int updateByCondition(String condition, Object[] parameters, String[] fields, Object[] values) throws ObjectRepositoryException;

    /**
     * Get all the objects that match the specified condition ordered by the given column names.
     *
     * @param condition an SQL specifying which db column values should match the
     *   condition names when querying. For example:
     *   "(col1 = ? or col2 = ?) and col3 = ?"
     * @param parameters the values to match against the condition names in condition i.e. [entry_date, title, author]
     * @param orderBy an array of column names (or objects that have a .toString() method that yields a column name)
     *   specifying the order in which the results should be returned. If NULL is passed then the ordering is undefined.
     */
    public Object[] getByCondition(String condition, Object[] parameters, String[] orderBy) throws ObjectRepositoryException;

    /**
     * Get the specified number of objects that match the specified condition ordered by the given column names.
     *
     * @param condition an SQL specifying which db column values should match the
     *   condition names when querying. For example:
     *   "(col1 = ? or col2 = ?) and col3 = ?"
     * @param parameters the values to match against the condition names in condition i.e. [entry_date, title, author]
     * @param orderBy an array of column names (or objects that have a .toString() method that yields a column name)
     *   specifying the order in which the results should be returned. If NULL is passed then the ordering is undefined.
     * @param limit the maximum number of results to return
     */
    public Object[] getByCondition(String condition, Object[] parameters, String[] orderBy, int limit) throws ObjectRepositoryException;

    /**
     * Count all the objects that match the specified condition.
     *
     * @param condition an SQL specifying which db column values should match the
     *   condition names when querying. For example:
     *   "(col1 = ? or col2 = ?) and col3 = ?"
     * @param parameters the values to match against the condition names in condition i.e. [entry_date, title, author]
     * @return the number of objects that match the specified condition
     */
    public int countByCondition(String condition, Object[] parameters) throws ObjectRepositoryException;

    /**
     * Update the value of all the objects that match the given keys and key values.
     *
     * @param keyNames an array of property method names or names of fields that will be compared to queried values (e.g. LastName)
     * @param keyValues an array of values that will be compared to the queried values stored in the repository due to its relationship to the key name
     *      (e.g. the first key value will be compared to the last name property)
     * @param object an object containing the values that will be used to update the objects
     * @return the number of objects that were updated
     */
    public int update(String[] keyNames, Object[] keyValues, Object object) throws ObjectRepositoryException;

    /**
     * Update the specified fields for the objects that match the given keys and key values.
     *
     * @param keyNames an array of property method names or names of fields that will be compared to queried values (e.g. LastName)
     * @param keyValues an array of values that will be compared to the queried values stored in the repository due to its relationship to the key name
     *      (e.g. the first key value will be compared to the last name property)
     * @param fields an array of field names that should be updated
     * @param values an array of values corresponding to the specified fields
     * @return the number of objects that were updated
     */
    public int update(String[] keyNames, Object[] keyValues, String[] fields, Object[] values) throws ObjectRepositoryException;

    /**
     * Delete all objects that match the given keys and key values.
     *
     * @param keyNames an array of property method names or names of fields that will be compared to queried values (e.g. LastName)
     * @param keyValues an array of values that will be compared to the queried values stored in the repository due to its relationship to the key name
     *      (e.g. the first key value will be compared to the last name property)
     * @return the number of objects deleted
     */
    public int delete(String[] keyNames, Object[] keyValues) throws ObjectRepositoryException;

    /**
     * Get all objects that match the given keys and key values and order the results by the
     * specified field names.
     *
     * @param keyNames an array of property method names or names of fields that will be compared to queried values (e.g. LastName)
     * @param keyValues an array of values that will be compared to the queried values stored in the repository due to its relationship to the key name
     *      (e.g. the first key value will be compared to the last name property)
     * @param orderBy an array of column names (or objects that have a .toString() method that yields a column name)
     *   specifying the order in which the results should be returned. If NULL is passed then the ordering is undefined.
     * @return an array of objects that match the given keys and key values in the specified order.
     */
    public Object[] get(String[] keyNames, Object[] keyValues, String[] orderBy) throws ObjectRepositoryException;

    /**
     * Get the specified number of objects that match the given keys and key values and order the results by the
     * specified field names.
     *
     * @param keyNames an array of property method names or names of fields that will be compared to queried values (e.g. LastName)
     * @param keyValues an array of values that will be compared to the queried values stored in the repository due to its relationship to the key name
     *      (e.g. the first key value will be compared to the last name property)
     * @param orderBy an array of column names (or objects that have a .toString() method that yields a column name)
     *   specifying the order in which the results should be returned. If NULL is passed then the ordering is undefined.
     * @param limit the maximum number of results to return
     * @return an array of objects that match the given keys and key values in the specified order.
     */
    public Object[] get(String[] keyNames, Object[] keyValues, String[] orderBy, int limit) throws ObjectRepositoryException;

    /**
     * Count all the objects that match the given keys and key values.
     *
     * @param keyNames an array of property method names or names of fields that will be compared to queried values (e.g. LastName)
     * @param keyValues an array of values that will be compared to the queried values stored in the repository due to its relationship to the key name
     *      (e.g. the first key value will be compared to the last name property)
     * @return the number of objects that match the given keys and key values
     */
    public int count(String[] keyNames, Object[] keyValues) throws ObjectRepositoryException;

    /**
     * This method provides a mechanism for an implementation to perform any necessary clean up of resources.
     */
    public void close()throws ObjectRepositoryException;
}
