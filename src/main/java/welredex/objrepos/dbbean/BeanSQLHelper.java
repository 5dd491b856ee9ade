package welredex.objrepos.dbbean;

import welredex.objrepos.ObjReposResources;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 *  This class provide helper functionality to type bean that implements
 *  PropertiesDBBean.  To keep the property names and the corresponding
 *  set/getXXXX method in the same place it uses the
 *  java.beans.Introspector class to get and set them.  It maps the fields in
 *  the result set to properties of the bean based on the names and uses
 *  Introspector to set those properties  On the way out it goes through all of
 *  the properties of the bean and uses the property name as the column name
 *  and uses the get method returned by Introspector to obtain the parameter
 *  value.
 *
 * @see    welredex.objrepos.dbbean.PropertiesDBBean
 */
// This class needs a big optimization job.  It should lookup and store
// methods and build SQL stuff beforehand instead of having to do it every time
// write or read occurs.
public class BeanSQLHelper implements ObjReposResources.Keys, PropertiesDBBean {

	private Class beanClass;
	private Vector readDescs;
	private Vector writeDescs;
	private int characterStreamThreshold;
	private int clobThreshold;
	private int binaryStreamThreshold;
	private int blobThreshold;
	private int columnCase;
	private final static Class SERIALIZABLE;
	/*
	 *			- set a column case. this can be "1" for lower
	 * (default) or "2" for upper case.  it will map the bean property read
	 * methods to the database column names as either upper 
	 * or lower case.
	 */
	private final static int COLUMN_CASE_LOWER = Integer.parseInt(REPOS_COLUMN_CASE_LOWER);
	private final static int COLUMN_CASE_UPPER = Integer.parseInt(REPOS_COLUMN_CASE_UPPER);
	private final static int COLUMN_CASE_MIXED = Integer.parseInt(REPOS_COLUMN_CASE_MIXED);

	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	// Class variables
	private static Class serializableClass, stringClass, sqlDateClass, sqlTimestampClass, sqlTimeClass, utilDateClass;

	static {
		Class temp = serializableClass;
		if (temp == null) {
			temp = classForName("java.io.Serializable");
			serializableClass = temp;
		}
		SERIALIZABLE = temp;
	}

	/**
	 * Constructs a classHelper for the a given Java Bean.
	 * For the list of supported parameters for the properties
	 * see the abstract class description.
	 * @param props the database parameters
	 * @param readExcludeList a list of property names to excludeList from reading
	 * @param writeExcludeList a list of property names to excludeList from writing
	 * @exception ObjectRepositoryInitializationException thrown if the bean information for the requested class cannot be found.
	 */
	public BeanSQLHelper(Properties props, Class beanClassType, Set readExcludeList, Set writeExcludeList)
		throws ObjectRepositoryInitializationException {
		readDescs = new Vector();
		writeDescs = new Vector();
		beanClass = beanClassType;

		// get the threshold past which we use LongVarChar/Blob data type in SQL
		try {
			characterStreamThreshold =
				Integer.parseInt(props.getProperty(REPOS_CHAR_STRM_THRESHOLD, REPOS_CHAR_STRM_THRESHOLD_DEFAULT));
		} catch (NumberFormatException nfe) {
			throw new ObjectRepositoryInitializationException(PARAM_PROB.toString(REPOS_CHAR_STRM_THRESHOLD, nfe.getMessage()), nfe);
		}

		try {
			clobThreshold = Integer.parseInt(props.getProperty(REPOS_CLOB_THRESHOLD, REPOS_CLOB_THRESHOLD_DEFAULT));
		} catch (NumberFormatException nfe) {
			throw new ObjectRepositoryInitializationException(PARAM_PROB.toString(REPOS_CLOB_THRESHOLD, nfe.getMessage()), nfe);
		}

		try {
			binaryStreamThreshold =
				Integer.parseInt(props.getProperty(REPOS_BIN_STRM_THRESHOLD, REPOS_BIN_STRM_THRESHOLD_DEFAULT));
		} catch (NumberFormatException nfe) {
			throw new ObjectRepositoryInitializationException(PARAM_PROB.toString(REPOS_BIN_STRM_THRESHOLD, nfe.getMessage()), nfe);
		}

		try {
			blobThreshold = Integer.parseInt(props.getProperty(REPOS_BLOB_THRESHOLD, REPOS_BLOB_THRESHOLD_DEFAULT));
		} catch (NumberFormatException nfe) {
			throw new ObjectRepositoryInitializationException(PARAM_PROB.toString(REPOS_BLOB_THRESHOLD, nfe.getMessage()), nfe);
		}

		try {
			columnCase = Integer.parseInt(props.getProperty(REPOS_COLUMN_CASE, REPOS_COLUMN_CASE_DEFAULT));
		} catch (NumberFormatException nfe) {
			throw new ObjectRepositoryInitializationException(PARAM_PROB.toString(REPOS_COLUMN_CASE, nfe.getMessage()), nfe);
		}

		beanToColumns(beanClassType, readExcludeList, writeExcludeList, readDescs, writeDescs);
	}

	/**
	 * Constructs a helper for the class.
	 * For the list of supported parameters for the properties see the
	 * abstract class description.
	 * @param props the database parameters
	 * @param readExcludeList a list of property names to exclude from reading
	 * @param writeExcludeList a list of property names to exclude from writing
	 * @exception ObjectRepositoryInitializationException thrown if the bean information
	 * for the requested class cannot be found.
	 */
	public BeanSQLHelper(Properties props, Set readExcludeList, Set writeExcludeList)
		throws ObjectRepositoryInitializationException {
		this(props, getVerifyBeanClass(props), readExcludeList, writeExcludeList);
	}

	/**
	 * Creates an instance of the bean class that this helper wraps.
	 * @exception ObjectRepositoryException thrown if it was not possible to create the bean.
	 */
	Object createBean() throws ObjectRepositoryException {
		Object bean = null;
		try {
			bean = beanClass.newInstance();
		} catch (InstantiationException ie) {
			throw new ObjectRepositoryException(PROBLEM_CREATING_BEAN.toString(ie.toString()), ie);
		} catch (IllegalAccessException iae) {
			throw new ObjectRepositoryException(PROBLEM_CREATING_BEAN.toString(iae.toString()), iae);
		}

		return bean;
	}

	/**
	 * Returns the class of the underlying beans.
	 * @return the class of the underlying beans.
	 */
	Class getBeanClass() {
		return (beanClass);
	}

	Vector getWriteColumnDescriptors() {
		return writeDescs;
	}

	String[] getWriteColumnNames() {
		return makeCols(writeDescs);
	}

	Vector getReadColumnDescriptors() {
		return readDescs;
	}

	String[] getReadColumnNames() {
		return makeCols(readDescs);
	}

	/**
	 * Creates an instance of the bean class specified by the parameter.
	 * @param t the bean class that you want to create.
	 * @exception ObjectRepositoryException thrown if it was not possible to
	 * create the bean.
	 */
	static Object createBean(Class t) throws ObjectRepositoryException {
		Object bean = null;
		try {
			bean = t.newInstance();
		} catch (InstantiationException ie) {
			throw new ObjectRepositoryException(PROBLEM_CREATING_BEAN.toString(ie.toString()), ie);
		} catch (IllegalAccessException iae) {
			throw new ObjectRepositoryException(PROBLEM_CREATING_BEAN.toString(iae.toString()), iae);
		}

		return bean;
	}

	/**
	 * Extracts the information from <code>resultSet</code> at the current cursor position that
	 * corresponds to the property described by the given <code>beanDesc</code>.  The result
	 * is then passed to the <code>set</code> method of the property descriptor on the
	 * given <code>bean</code>.
	 * @param resultSet the result set from which to extract the data
	 * @param beanDesc a descriptor for the property whose value we are interested in
	 * @param bean the bean on which to invoke the set method
	 * @exception ObjectRepositoryException thrown if there is a problem setting the property value.
	 */
	public void resultSetColumnToBeanProperty(ResultSet resultSet, PropertyDescriptor beanDesc, Object bean)
		throws ObjectRepositoryException {
		Object propertyValue = null;
		Method setter = null;
		Class propertyClass = beanDesc.getPropertyType();
		String propertyName = beanDesc.getName();
		String columnName = convertCase(propertyName);

		if (propertyClass.isPrimitive()) {
			try {
				if (propertyClass.equals(boolean.class)) {
					propertyValue = new Boolean(resultSet.getBoolean(columnName));
				} else if (propertyClass.equals(byte.class)) {
					propertyValue = new Byte(resultSet.getByte(columnName));
				} else if (propertyClass.equals(char.class)) {
					String value = resultSet.getString(columnName);
					if (value != null && value.length() > 0) {
						propertyValue = new Character(value.charAt(0));
					} else {
						propertyValue = new Character('\0');
					}
				} else if (propertyClass.equals(short.class)) {
					propertyValue = new Short(resultSet.getShort(columnName));
				} else if (propertyClass.equals(int.class)) {
					propertyValue = new Integer(resultSet.getInt(columnName));
				} else if (propertyClass.equals(long.class)) {
					propertyValue = new Long(resultSet.getLong(columnName));
				} else if (propertyClass.equals(float.class)) {
					propertyValue = new Float(resultSet.getFloat(columnName));
				} else if (propertyClass.equals(double.class)) {
					propertyValue = new Double(resultSet.getDouble(columnName));
				} else {
					throw new ObjectRepositoryException(
						PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, propertyClass.toString()));
				}
			} catch (SQLException sqle) {
				throw new ObjectRepositoryException(
					PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
					sqle);
			}
		} else if (propertyClass.isArray() && propertyClass.getComponentType().equals(byte.class)) {
			try {
				propertyValue = readLargeBinary(resultSet, columnName);
			} catch (SQLException sqle) {
				throw new ObjectRepositoryException(
					PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
					sqle);
			}
		} else {
			Class checkType = stringClass;
			if (checkType == null) {
				checkType = classForName("java.lang.String");
				stringClass = checkType;
			}
			if (propertyClass.equals(checkType)) {
				try {
					Object temp = resultSet.getObject(columnName);
					if (temp != null) {
						if (temp instanceof java.sql.Clob) {
							java.sql.Clob clob = (java.sql.Clob) temp;
							long clobLength = clob.length();
							if (clobLength > 0) {
								propertyValue = clob.getSubString(1, (int) clobLength);
							} else {
								propertyValue = "";
							}
						} else {
							propertyValue = temp.toString();
						}
					}
				} catch (SQLException sqle) {
					throw new ObjectRepositoryException(
						PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
						sqle);
				}
			} else {
				checkType = sqlDateClass;
				if (checkType == null) {
					checkType = classForName("java.sql.Date");
					sqlDateClass = checkType;
				}
				if (propertyClass.equals(checkType)) {
					try {
						propertyValue = resultSet.getObject(columnName);
					} catch (SQLException sqle) {
						throw new ObjectRepositoryException(
							PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
							sqle);
					}
				} else {
					checkType = sqlTimestampClass;
					if (checkType == null) {
						checkType = classForName("java.sql.Timestamp");
						sqlTimestampClass = checkType;
					}
					if (propertyClass.equals(checkType)) {
						try {
							propertyValue = resultSet.getObject(columnName);
						} catch (SQLException sqle) {
							throw new ObjectRepositoryException(
								PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
								sqle);
						}
					} else {
						checkType = sqlTimeClass;
						if (checkType == null) {
							checkType = classForName("java.sql.Time");
							sqlTimeClass = checkType;
						}
						if (propertyClass.equals(checkType)) {
							try {
								propertyValue = resultSet.getObject(columnName);
							} catch (SQLException sqle) {
								throw new ObjectRepositoryException(
									PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
									sqle);
							}
						} else {
							checkType = utilDateClass;
							if (checkType == null) {
								checkType = classForName("java.util.Date");
								utilDateClass = checkType;
							}

							if (propertyClass.equals(checkType)) {
								try {
									java.sql.Timestamp handoff = resultSet.getTimestamp(columnName);
									if (handoff != null) {
										propertyValue = new java.util.Date(handoff.getTime());
									}
								} catch (SQLException sqle) {
									throw new ObjectRepositoryException(
										PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
										sqle);
								}
							} else { // propertyClass isn't a well known type so deserialize it
								try {
									propertyValue = readLargeBinary(resultSet, columnName);
								} catch (SQLException sqle) {
									throw new ObjectRepositoryException(
										PROBLEM_READING_BEAN_PROP_DATA.toString(columnName, sqle.toString()),
										sqle);
								}
								if (propertyValue != null) {
									try {
										ByteArrayInputStream bais = new ByteArrayInputStream((byte[])propertyValue);
										ObjectInputStream ois = new ObjectInputStream(bais);
										propertyValue = ois.readObject();
									} catch (IOException ioe) {
										throw new ObjectRepositoryException(
											PROBLEM_SETTING_BEAN_PROP.toString(columnName, ioe.toString()),
											ioe);
									} catch (ClassNotFoundException cnfe) {
										throw new ObjectRepositoryException(
											PROBLEM_SETTING_BEAN_PROP.toString(columnName, cnfe.toString()),
											cnfe);
									}
								}
							}
						}
					}
				}
			}
		}

		setter = beanDesc.getWriteMethod();

		try {
			setter.invoke(bean, new Object[] { propertyValue });
		} catch (IllegalAccessException iae) {
			throw new ObjectRepositoryException(
				PROBLEM_SETTING_BEAN_PROP.toString(columnName, iae.toString()),
				iae);
		} catch (IllegalArgumentException iae) {
			throw new ObjectRepositoryException(
				PROBLEM_SETTING_BEAN_PROP.toString(columnName, iae.toString()),
				iae);
		} catch (InvocationTargetException ite) {
			throw new ObjectRepositoryException(
				PROBLEM_SETTING_BEAN_PROP.toString(columnName, ite.toString()),
				ite);
		}
	}

	public void resultSetRowToBean(ResultSet rs, Object bean) throws ObjectRepositoryException {
		try {
			ResultSetMetaData meta = rs.getMetaData();

			for (int i = 1, sz = meta.getColumnCount(); i <= sz; i++) {
				String colName = meta.getColumnName(i);
				for (Iterator it = readDescs.iterator(); it.hasNext();) {
					PropertyDescriptor descriptor = (PropertyDescriptor) it.next();
					String propertyName = descriptor.getName();
					if (colName
						.equalsIgnoreCase(
							columnCase == COLUMN_CASE_LOWER
								? propertyName.toLowerCase()
								: (columnCase == COLUMN_CASE_UPPER
									? propertyName.toUpperCase()
									: propertyName))) {
						resultSetColumnToBeanProperty(rs, descriptor, bean);
					}
				}
			}
		} catch (SQLException sqle) {
			throw new ObjectRepositoryException(
				PROBLEM_READING_BEAN_PROP_DATA.toString("", sqle.toString()),
				sqle);
		}
	}

	/**
	 * Retrieves the value of <code>beanProperty</code> from the given <code>bean</code> using the
	 * beanProperty's read method.
	 * @param bean the bean whose property value we are interested in
	 * @param beanProperty the property whose value that we want
	 * @exception ObjectRepositoryException thrown if there was a problem invoking the property's get method.
	 * @return the object bound to <code>beanProperty</code> in <code>bean</code>
	 */
	private static Object readBeanProperty(Object bean, PropertyDescriptor beanProperty)
		throws ObjectRepositoryException {
		Object value = null;
		Method getter = beanProperty.getReadMethod();
		try {
			value = getter.invoke(bean, null);
		} catch (IllegalAccessException iae) {
			throw new ObjectRepositoryException(
				PROBLEM_GETTING_BEAN_PROP.toString(beanProperty.getName(), iae.toString()),
				iae);
		} catch (IllegalArgumentException iae) {
			throw new ObjectRepositoryException(
				PROBLEM_GETTING_BEAN_PROP.toString(beanProperty.getName(), iae.toString()),
				iae);
		} catch (InvocationTargetException ite) {
			throw new ObjectRepositoryException(
				PROBLEM_GETTING_BEAN_PROP.toString(beanProperty.getName(), ite.toString()),
				ite);
		}

		return value;
	}

	/**
	 * Copies values from the bean into the PreparedStatement starting at the indicated index.  Only the
	 * scalar properties specified in writeDescriptors will be used.
	 * @param bean the bean whose property values you want in the prepared statement.
	 * @param stmt the prepared statement into which you want the values.
	 * @param index the index at which it would be okay to start poking data.
	 * @param writeDescriptors the writable descriptors to use
	 * @exception ObjectRepositoryException thrown if a property could not be read or written to the statement.
	 */
	static int beanToStatement(Object bean, PreparedStatement stmt, int index, Vector writeDescriptors)
		throws ObjectRepositoryException {
		for (int i = 0, size = writeDescriptors.size(); i < size; i++) {
			PropertyDescriptor pd = (PropertyDescriptor) writeDescriptors.get(i);
			String propertyName = pd.getName();
			Object val = null;
			Class type;
			Method m = pd.getReadMethod();
			try {
				val = m.invoke(bean, null);
			} catch (IllegalAccessException iae) {
				throw new ObjectRepositoryException(
					PROBLEM_GETTING_BEAN_PROP.toString(pd.getName(), iae.toString()),
					iae);
			} catch (IllegalArgumentException iae) {
				throw new ObjectRepositoryException(
					PROBLEM_GETTING_BEAN_PROP.toString(pd.getName(), iae.toString()),
					iae);
			} catch (InvocationTargetException ite) {
				throw new ObjectRepositoryException(
					PROBLEM_GETTING_BEAN_PROP.toString(pd.getName(), ite.toString()),
					ite);
			}

			if (val == null) {
				try {
					stmt.setNull(index + i, Types.VARCHAR);
				} catch (SQLException sqle) {
					throw new ObjectRepositoryException(
						PROBLEM_WRITING_BEAN_PROP_DATA.toString(propertyName, sqle.toString()),
						sqle);
				}
			} else {
				type = pd.getPropertyType();

				if (type.isPrimitive()
					|| (type.isArray() && type.getComponentType().equals(byte.class))
					|| type.equals((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass)
					|| type.equals(
						(sqlDateClass == null) ? (sqlDateClass = classForName("java.sql.Date")) : sqlDateClass)
					|| type.equals(
						(sqlTimestampClass == null)
							? (sqlTimestampClass = classForName("java.sql.Timestamp"))
							: sqlTimestampClass)
					|| type.equals((sqlTimeClass == null) ? (sqlTimeClass = classForName("java.sql.Time")) : sqlTimeClass)) {
					// passed to the statement as is
				} else if (type.equals(
						(utilDateClass == null) ? (utilDateClass = classForName("java.util.Date")) : utilDateClass)) {
					val = new java.sql.Timestamp(((java.util.Date) val).getTime());
				} else {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						oos.writeObject(val);
						oos.flush();
						val = baos.toByteArray();
					} catch (IOException ioe) {
						throw new ObjectRepositoryException(
							PROBLEM_GETTING_BEAN_PROP.toString(propertyName, ioe.toString()),
							ioe);
					}
				}

				try {
					stmt.setObject(index + i, val);
				} catch (SQLException sqle) {
					throw new ObjectRepositoryException(
						PROBLEM_WRITING_BEAN_PROP_DATA.toString(propertyName, sqle.toString()),
						sqle);
				}
			}
		}

		return writeDescriptors.size();
	}

	/**
	 * Copies values from the bean into the PreparedStatement starting at the indicated index.  This will use
	 * all of the bean descriptors collected at the constructor stage
	 * @param bean the bean whose property values you want in the prepared statement.
	 * @param stmt the prepared statement into which you want the values.
	 * @param index the index at which it would be okay to start poking data.
	 * @exception ObjectRepositoryException thrown if a property could not be read or written to the statement.
	 */
	int beanToStatement(Object bean, PreparedStatement stmt, int index) throws ObjectRepositoryException {
		for (int i = 0, size = writeDescs.size(); i < size; i++) {
			PropertyDescriptor pd = (PropertyDescriptor) writeDescs.get(i);
			String propertyName = pd.getName();
			Object val = null;
			Class type;
			String colName = convertCase(propertyName);
			Method m = pd.getReadMethod();
			try {
				val = m.invoke(bean, null);
			} catch (IllegalAccessException iae) {
				throw new ObjectRepositoryException(
					PROBLEM_GETTING_BEAN_PROP.toString(pd.getName(), iae.toString()),
					iae);
			} catch (IllegalArgumentException iae) {
				throw new ObjectRepositoryException(
					PROBLEM_GETTING_BEAN_PROP.toString(pd.getName(), iae.toString()),
					iae);
			} catch (InvocationTargetException ite) {
				throw new ObjectRepositoryException(
					PROBLEM_GETTING_BEAN_PROP.toString(pd.getName(), ite.toString()),
					ite);
			}

			if (val == null) {
				try {
					stmt.setNull(index + i, Types.VARCHAR);
				} catch (SQLException sqle) {
					throw new ObjectRepositoryException(
						PROBLEM_WRITING_BEAN_PROP_DATA.toString(colName, sqle.toString()),
						sqle);
				}
			} else {
				type = pd.getPropertyType();
				if (type.isPrimitive()) {
					// everything is cool
				} else if (type.isArray() && type.getComponentType().equals(byte.class)) {
					try {
						byte[] tmp = (byte[])val;
						int idx = index + i;
						if (tmp != null && (binaryStreamThreshold != -1 || blobThreshold != -1)) {
							int sz = tmp.length;
							if (binaryStreamThreshold != -1) {
								if (sz < binaryStreamThreshold) {
									stmt.setBytes(idx, tmp);
								} else if (blobThreshold != -1 && sz >= blobThreshold) {
									stmt.setBlob(idx, new SimpleBlob(tmp));
								} else {
									stmt.setBinaryStream(idx, new ByteArrayInputStream(tmp), tmp.length);
								}
							} else {
								if (sz < blobThreshold) {
									stmt.setBytes(idx, tmp);
								} else {
									stmt.setBlob(idx, new SimpleBlob(tmp));
								}
							}
						} else {
							stmt.setBytes(idx, tmp);
						}
					} catch (SQLException sqle) {
						throw new ObjectRepositoryException(
							PROBLEM_GETTING_BEAN_PROP.toString(colName, sqle.toString()),
							sqle);
					}
					continue;
				} else if (
					type.equals((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass)) {
					try {
						String tmp = (String) val;
						int idx = index + i;
						if (tmp != null && (characterStreamThreshold != -1 || clobThreshold != -1)) {
							int sz = tmp.length();
							if (characterStreamThreshold != -1) {
								if (sz < characterStreamThreshold) {
									stmt.setString(idx, tmp);
								} else if (clobThreshold != -1 && sz >= clobThreshold) {
									stmt.setCharacterStream(
										idx,
										new StringReader(tmp),
										tmp.length());
								} else {
									stmt.setCharacterStream(idx, new StringReader(tmp), tmp.length());
								}
							} else {
								if (sz < clobThreshold) {
									stmt.setString(idx, tmp);
								} else {
									stmt.setCharacterStream(idx, new StringReader(tmp), tmp.length());
								}
							}
						} else {
							stmt.setString(idx, tmp);
						}
					} catch (SQLException sqle) {
						throw new ObjectRepositoryException(
							PROBLEM_GETTING_BEAN_PROP.toString(colName, sqle.toString()),
							sqle);
					}
					continue;
				} else if (type.equals((utilDateClass == null) ? (utilDateClass = classForName("java.util.Date")) : utilDateClass)) {
					val = new java.sql.Timestamp(((java.util.Date)val).getTime());
				} else {
					Class checkType = sqlDateClass;
					if (checkType == null) {
						checkType = classForName("java.sql.Date");
						sqlDateClass = checkType;
					}
					if (type.equals(checkType)) {
						//do nothing
					} else {
						checkType = sqlTimestampClass;
						if (checkType == null) {
							checkType = classForName("java.sql.Timestamp");
							sqlTimestampClass = checkType;
						}
						if (type.equals(checkType)) {
							//do nothing
						} else {
							checkType = sqlTimeClass;
							if (checkType == null) {
								checkType = classForName("java.sql.Time");
								sqlTimeClass = checkType;
							}
							if (type.equals(checkType)) {
								//do nothing
							} else {
								try {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									ObjectOutputStream oos = new ObjectOutputStream(baos);
									oos.writeObject(val);
									oos.flush();
									val = baos.toByteArray();
								} catch (IOException ioe) {
									throw new ObjectRepositoryException(
										PROBLEM_GETTING_BEAN_PROP.toString(colName, ioe.toString()),
										ioe);
								}
							}
						}
					}
				}
				try {
					stmt.setObject(index + i, val);
				} catch (SQLException sqle) {
					throw new ObjectRepositoryException(
						PROBLEM_WRITING_BEAN_PROP_DATA.toString(colName, sqle.toString()),
						sqle);
				}
			}
		}

		return writeDescs.size();
	}

	/**
	 * Adds property descriptors from the bean class to the read and write
	 * requested collections.
	 * @param beanClass - The bean class from which you are trying to extract
	 * property descriptors.
	 * @param readExcludeList - A list of the property names that should NOT be added
	 * to readDescs.
	 * @param writeExcludeList - A list of the property names that should NOT be added
	 * to writeDescs.
	 * @param readDescs - The collection to which you wish to add
	 * PropertyDescriptors of type read.
	 * @param writeDescs - The collection to which you wish to add
	 * PropertyDescriptors of type write.
	 * @exception ObjectRepositoryInitializationException if there is an error in looking up
	 * properties.
	 */
	static void beanToColumns(Class beanClass, Set readExcludeList, Set writeExcludeList, Collection readDescs, Collection writeDescs)
		throws ObjectRepositoryInitializationException {
		BeanInfo beanInfo;

		try {
			beanInfo = Introspector.getBeanInfo(beanClass);
		} catch (IntrospectionException ie) {
			throw new ObjectRepositoryInitializationException(BEAN_INFO_PROBLEM.toString(beanClass.getName(), ie.toString()), ie);
		}

		PropertyDescriptor props[] = beanInfo.getPropertyDescriptors();

		for (int i = 0; i < props.length; i++) {
			if (props[i].getReadMethod() != null && props[i].getWriteMethod() != null) {
				if (!readExcludeList.contains(props[i].getName())) {
					readDescs.add(props[i]);
				}
				if (!writeExcludeList.contains(props[i].getName())) {
					writeDescs.add(props[i]);
				}
			}
		}
	}

	/**
	 * Utility routine to take property descriptors as found in the bean table
	 * of this class and convert them to a String array based on the case
	 * property.
	 */
	String[] makeCols(Vector desc) {
		java.util.Iterator iterator = desc.iterator();
		String[] propCols = new String[desc.size()];
		int cnt = 0;
		while (iterator.hasNext()) {
			PropertyDescriptor descriptor = (PropertyDescriptor) iterator.next();
			String propName = descriptor.getName();
			propCols[cnt++] =
				columnCase == COLUMN_CASE_LOWER
					? propName.toLowerCase()
					: (columnCase == COLUMN_CASE_UPPER ? propName.toUpperCase() : propName);
		}

		return propCols;
	}

	/**
	 * Utility routine that searches the given properties for a class names
	 * and verifies that it exists.
	 * @param props - The properties in which you search for the classname.
	 * @return - The bean class named in the properties
	 * @exception ObjectRepositoryInitializationException if the bean class is not specified or cannot be found
	 */
	static Class getVerifyBeanClass(Properties props) throws ObjectRepositoryInitializationException {
		Class checkClass = null;

		String beanClassName = null;

		beanClassName = props.getProperty(REPOS_CLASSNAME, null);
		if (beanClassName == null) {
			throw new ObjectRepositoryInitializationException(BEAN_CLASS_NOT_SPECIFIED.toString(REPOS_CLASSNAME));
		}

		try {
			checkClass = Class.forName(beanClassName);
		} catch (ClassNotFoundException cnfe) {
			throw new ObjectRepositoryInitializationException(
				BEAN_CLASS_NOT_FOUND.toString(beanClassName, cnfe.toString()),
				cnfe);
		}

		return checkClass;
	}

	/**
	 * private methods to obtain large strings, reading Clob values as a whole
	 * @param resultSet resultSet object
	 * @param labelName column name
	 * @return the string value, or null if the column is null
	 * @exception SQLException thrown if a problem occurs related to the db
	 */
	private String readLargeString(ResultSet resultSet, String labelName) throws SQLException {
		String value = null;

		Object temp = resultSet.getObject(labelName);

		if (temp != null) {
			if (temp instanceof java.sql.Clob) {
				java.sql.Clob clob = (java.sql.Clob) temp;
				long length = clob.length();

				if (length > 0) {
					value = clob.getSubString(1, (int) length);
				} else {
					value = "";
				}
			} else {
				value = temp.toString();
			}
		}

		return value;
	}

	/**
	 * private methods to obtain large binaries and avoid memory overflow issues
	 * @param resultSet resultSet object
	 * @param labelName column name
	 * @return byte array
	 * @exception SQLException thrown if a problem occurs related to the db
	 */
	protected byte[] readLargeBinary(ResultSet resultSet, String labelName) throws SQLException {
		byte[] value = null;
		Object temp = resultSet.getObject(labelName);
		if (temp != null) {
			if (temp instanceof java.sql.Blob) {
				java.sql.Blob blob = (java.sql.Blob) temp;
				long length = blob.length();

				if (length > 0) {
					value = blob.getBytes(1, (int) length);

				} else if (length < 0) {
					// unknown length: read 1024-byte chunks until a short or empty one
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] chunk = null;
					long position = 1;
					while ((chunk = blob.getBytes(position, 1024)) != null) {
						if (chunk.length != 0) {
							buffer.write(chunk, 0, chunk.length);
							if (chunk.length < 1024) {
								break;
							} else {
								position += chunk.length;
							}
						} else {
							break;
						}
					}
					value = buffer.toByteArray();
				} else {
					value = EMPTY_BYTE_ARRAY;
				}
			} else {
				value = (byte[]) temp;
			}
		}
		return value;
	}

	/**
	 * private method to get String of the size limited by the provided 
	 * character limit
	 * @param str - String
	 * @param limit - character limit
	 * @return String, possibly shortened
	 */
	private String getSizeLimitedString(String str, int limit) {
		if (limit != 0 && str != null && str.length() > limit) {
			// size limit exists and current string doesn't conform
			str = str.substring(0, limit);
		}
		return str;
	}

	/**
	 * private methods to find out if a string has passed the threshold
	 * of requiring treatment as a Clob
	 * @param str - String
	 * @return boolean
	 */
	private boolean requiresClob(String str) throws SQLException {
		if (str != null && clobThreshold != -1 && str.length() >= clobThreshold) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * private methods to find out if a byte array has passed the threshold
	 * of requiring treatment as a blob
	 * @param byteArray - byte array
	 * @return boolean
	 */
	private boolean requiresBlob(byte[] byteArray) throws SQLException {
		if (byteArray != null && blobThreshold != -1 && byteArray.length >= blobThreshold) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * private methods to set large strings and avoid memory overflow issues
	 * @param stmt prepared statement
	 * @param i column index
	 * @param val column value
	 * @exception SQLException thrown if a problem occurs related to the db
	 */
	private void setLargeString(PreparedStatement stmt, int i, String val) throws SQLException {
		if (val != null && (characterStreamThreshold != -1 || clobThreshold != -1)) {
			int sz = val.length();
			if (characterStreamThreshold != -1) { //we should use charStream
				if (sz < characterStreamThreshold) {
					stmt.setString(i, val);
				} else if (clobThreshold != -1 && sz >= clobThreshold) { //larger than clob threshold
					stmt.setCharacterStream(i, new StringReader(val), val.length());
				} else {
					stmt.setCharacterStream(i, new StringReader(val), val.length());
				}
			} else { //only the clob threshold is set
				if (sz < clobThreshold) {
					stmt.setString(i, val);
				} else {
					stmt.setCharacterStream(i, new StringReader(val), val.length());
				}
			}
		} else {
			stmt.setString(i, val);
		}
	}

	/**
	 * private methods to set large binaries and avoid memory overflow issues
	 * @param stmt prepared statement
	 * @param i column index
	 * @param val column value
	 * @exception SQLException thrown if a problem occurs related to the db
	 */
	private void setLargeBinary(PreparedStatement stmt, int i, byte[] val) throws SQLException {
		if (val != null && (binaryStreamThreshold != -1 || blobThreshold != -1)) {
			int sz = val.length;
			if (binaryStreamThreshold != -1) { //we should use binStream
				if (sz < binaryStreamThreshold) {
					stmt.setBytes(i, val);
				} else if (blobThreshold != -1 && sz >= blobThreshold) { //larger than blob threshold
					stmt.setBlob(i, new SimpleBlob(val));
				} else {
					stmt.setBinaryStream(i, new ByteArrayInputStream(val), val.length);
				}
			} else { //only the blob threshold is set
				if (sz < blobThreshold) {
					stmt.setBytes(i, val);
				} else {
					stmt.setBlob(i, new SimpleBlob(val));
				}
			}
		} else {
			stmt.setBytes(i, val);
		}
	}

	/**
	 * private method that converts a property name to a column name 
	 * @param str the string
	 * @return String
	 */
	private String convertCase(String str) {
		String result = str;
		if (columnCase == COLUMN_CASE_LOWER) {
			result = str.toLowerCase();
		} else if (columnCase == COLUMN_CASE_UPPER) {
			result = str.toUpperCase();
		}
		return result;
	}

	/*
	 * private method to look up a class by its name, rethrowing a failure as NoClassDefFoundError
	 */
	private static Class classForName(String className) {
		Class result = null;

		try {
			result = Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			String message = cnfe.getMessage();
			throw new NoClassDefFoundError(message);
		}
		return result;
	}

	static class SimpleBlob implements java.sql.Blob {
		// Instance variables
		private byte[] bytes;

		SimpleBlob(byte[] bytes) {
			this.bytes = bytes;
		}

		public InputStream getBinaryStream() throws SQLException {
			return new ByteArrayInputStream(bytes);
		}

		public byte[] getBytes(long pos, int length) throws SQLException {
			pos--;
			int n = ((pos + length) > bytes.length ? ((int) (bytes.length - pos)) : length);
			if (n <= 0) {
				return null;
			}

			byte[] out = new byte[n];
			System.arraycopy(bytes, (int) pos, out, 0, n);
			return out;
		}

		public long length() throws SQLException {
			return bytes.length;
		}

		public long position(Blob pattern, long start) throws SQLException {
			throw new UnsupportedOperationException();
		}

		public long position(byte[] pattern, long start) throws SQLException {
			throw new UnsupportedOperationException();
		}

		public OutputStream setBinaryStream(long pos) throws SQLException {
			throw new UnsupportedOperationException();
		}

		public int setBytes(long pos, byte[] inbytes) throws SQLException {
			throw new UnsupportedOperationException();
		}

		public int setBytes(long pos, byte[] inbytes, int offset, int len) throws SQLException {
			throw new UnsupportedOperationException();
		}

		public void truncate(long pos) throws SQLException {
			throw new UnsupportedOperationException();
		}

		public void free() throws SQLException {
			bytes = null;
		}

		public InputStream getBinaryStream(long pos, long length) throws SQLException {
			return new ByteArrayInputStream(bytes, (int) pos - 1, (int) length);
		}

	}
}
