package welredex.common;

import welredex.common.sql.MADataSource;

import java.io.File;
import java.sql.SQLException;
import java.util.Timer;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The execution environment of an unknown server Environment.
 */
public class GenericEnvironment implements ExecutionEnvironment {

  /**
   * Each directory is resolved once, on first use, and cached in these fields. A null result is
   * not cached, so the lookup runs again on the next call.
   */
  protected String _iawsDir = null;
  protected String _maDir = null;
  protected String _installDir = null;
  private String _serverDir = null;
  protected String _tempDir = null;



  /**
   * Get the authenticator to be used for basic authentication (user/password)
   */
  public Authenticator getAuthenticator() {
    return Authenticator.NullAuthenticator.getInstance(false);
  }


  /**
   * Get the directory where iAWS is located at
   *
   * @return the directory ( <b>without</b> ending slash )
   */
  public String getiAWSDirectory() {
    // Lookup order: welredex.iaws.rootdir, then IAWS30, then a folder beside the server
    // directory, then one at the root of that path, then the temporary directory. A candidate is
    // kept only if it names an existing directory.
    if (_iawsDir == null) {
      _iawsDir = getInitParameter("welredex.iaws.rootdir");
      if (_iawsDir == null || !isDir(_iawsDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property welredex.iaws.rootdir is not defined, using IAWS30 instead");
        }
        _iawsDir = getInitParameter("IAWS30");
      }

      if (_iawsDir == null || !isDir(_iawsDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property IAWS30 is not defined, searching based on server directory instead");
        }
        // Example: a server directory "C:\srv\bin" tries "C:\srv\Wireless Server 3" first, then
        // "C:\Wireless Server 3".
        String server = getServerDirectory();
        int index = server.lastIndexOf(File.separatorChar);
        if (index != -1) {
          String iawsPath = server.substring(0, index + 1) + "Wireless Server 3";
          if (isDir(iawsPath)) {
            _iawsDir = iawsPath;
          }
          else {
            // The candidate's first separator is also the server path's first separator, so this
            // keeps only the root or drive prefix.
            index = iawsPath.indexOf(File.separatorChar);
            if (index != -1) {
              iawsPath = iawsPath.substring(0, index + 1) + "Wireless Server 3";
              if (isDir(iawsPath)) {
                _iawsDir = iawsPath;
              }
            }
          }
        }
      }

      if (_iawsDir == null || !isDir(_iawsDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: using temporary directory instead");
        }
        _iawsDir = getTemporaryDirectory();
      }
      // Drops a single trailing separator, so "C:\temp\" becomes "C:\temp". A lone root "/"
      // becomes the empty string, and an empty value is left as it is.
      _iawsDir = _iawsDir == null ? null : _iawsDir.length() == 0 ? _iawsDir : _iawsDir.charAt(_iawsDir.length() - 1) == File.separatorChar ? _iawsDir.substring(0, _iawsDir.length() - 1) : _iawsDir;

      if (false && Trace.allow(this)) {
        Trace.log("Environment: iAWS root directory is " + _iawsDir);
      }
    }

    return _iawsDir;
  }



  /**
   * Get the directory where MA is located at
   *
   * @return the directory ( <b>without</b> ending slash )
   */
  public String getMADirectory() {
    // Same order as getiAWSDirectory, using welredex.ma.rootdir, MA30 and "Message Anywhere 3".
    if (_maDir == null) {
      _maDir = getInitParameter("welredex.ma.rootdir");
      if (_maDir == null || !isDir(_maDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property welredex.ma.rootdir is not defined, using MA30 instead");
        }
        _maDir = getInitParameter("MA30");
      }

      if (_maDir == null || !isDir(_maDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property MA30 is not defined, searching based on server directory instead");
        }
        String server = getServerDirectory();
        int index = server.lastIndexOf(File.separatorChar);
        if (index != -1) {
          String maPath = server.substring(0, index + 1) + "Message Anywhere 3";
          if (isDir(maPath)) {
            _maDir = maPath;
          }
          else {
            index = maPath.indexOf(File.separatorChar);
            if (index != -1) {
              maPath = maPath.substring(0, index + 1) + "Message Anywhere 3";
              if (isDir(maPath)) {
                _maDir = maPath;
              }
            }
          }
        }
      }

      if (_maDir == null || !isDir(_maDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: using temporary directory instead");
        }
        _maDir = getTemporaryDirectory();
      }
      // Same trailing-separator trimming as for the iAWS directory.
      _maDir = _maDir == null ? null : _maDir.length() == 0 ? _maDir : _maDir.charAt(_maDir.length() - 1) == File.separatorChar ? _maDir.substring(0, _maDir.length() - 1) : _maDir;

      if (false && Trace.allow(this)) {
        Trace.log("Environment: MA root directory is " + _maDir);
      }
    }

    return _maDir;
  }



  /**
   * Get the directory where MA/iAWS are installed at
   *
   * @return the directory ( <b>without</b> ending slash )
   */
  public String getInstallDirectory() {
    // Only INSTALLDIR is read here. The search then tries "Message Anywhere 3" before "Wireless
    // Server 3", first beside the server directory and then at its root, and falls back to the
    // temporary directory last.
    if (_installDir == null) {
      _installDir = getInitParameter("INSTALLDIR");

      if (_installDir == null || !isDir(_installDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property INSTALLDIR is not defined, searching based on server directory instead");
        }
        String server = getServerDirectory();
        int index = server.lastIndexOf(File.separatorChar);
        if (index != -1) {
          String installPath = server.substring(0, index + 1) + "Message Anywhere 3";
          if (isDir(installPath)) {
            _installDir = installPath;
          }
          else {
            installPath = server.substring(0, index + 1) + "Wireless Server 3";
            if (isDir(installPath)) {
              _installDir = installPath;
            }
            else {
              // installPath shares the server path's prefix up to its first separator, so index
              // here marks the root or drive prefix.
              index = installPath.indexOf(File.separatorChar);
              if (index != -1) {
                installPath = installPath.substring(0, index + 1) + "Message Anywhere 3";
                if (isDir(installPath)) {
                  _installDir = installPath;
                }
                else {
                  // index still marks the first separator, so this swaps the root-level MA
                  // candidate for the root-level iAWS one.
                  installPath = installPath.substring(0, index + 1) + "Wireless Server 3";
                  if (isDir(installPath)) {
                    _installDir = installPath;
                  }
                }
              }
            }
          }
        }
      }

      if (_installDir == null || !isDir(_installDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: using temporary directory instead");
        }
        _installDir = getTemporaryDirectory();
      }
      _installDir = _installDir == null ? null : _installDir.length() == 0 ? _installDir : _installDir.charAt(_installDir.length() - 1) == File.separatorChar ? _installDir.substring(0, _installDir.length() - 1) : _installDir;

      if (false && Trace.allow(this)) {
        Trace.log("Environment: install root directory is " + _installDir);
      }
    }

    return _installDir;
  }



  /**
   * Get a context parameter
   *
   * @param String name of the parameter
   * @return String contents of the parameter
   */
  public String getInitParameter(String param) {
    // Every init parameter here, including TEMP and JAGUAR, is a JVM system property rather than
    // an environment variable, and is set with -D.
    return System.getProperty(param);
  }



  /**
   * Get the directory of the application server (bin/system)
   *
   * @return the directory ( <b>without</b> ending slash )
   */
  public String getServerDirectory() {
    if (_serverDir == null) {
      // The property names come from getRootDir and getRootDirEnv, so a subclass can point at
      // another server without repeating this lookup.
      _serverDir = getInitParameter(getRootDir());
      if (_serverDir == null || !isDir(_serverDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property welredex.easerver.rootdir is not defined, using " + getRootDirEnv() + " instead");
        }
        _serverDir = getInitParameter(getRootDirEnv());
      }

      if (_serverDir == null || !isDir(_serverDir)) {
        if (false && Trace.allow(this)) {
          Trace.log("Environment: Property " + getRootDirEnv() + " is not defined, using temporary directory instead");
        }
        // The server directory can end up being the temporary directory. The other directory
        // searches then start from that path.
        _serverDir = getTemporaryDirectory();
      }
      _serverDir = _serverDir == null ? null : _serverDir.length() == 0 ? _serverDir : _serverDir.charAt(_serverDir.length() - 1) == File.separatorChar ? _serverDir.substring(0, _serverDir.length() - 1) : _serverDir;

      if (false && Trace.allow(this)) {
        Trace.log("Environment: server root directory is " + _serverDir);
      }
    }
    return _serverDir;
  }

  /**
   * Get name of the server currently being used by iAWS
   */
  public String getServerType() {
    return "Generic";
  }




  /**
   * Get iaws temporary directory
   *
   * @return the directory ( <b>without</b> ending slash )
   */
  public String getTemporaryDirectory() {
    if (_tempDir == null) {
      // Order: welredex.iaws.tmpdir, TEMP, java.io.tmpdir, then an "iawstmpdir" child of
      // user.dir, which is created if it is missing.
      _tempDir = getInitParameter("welredex.iaws.tmpdir");
      if (_tempDir == null || !isDir(_tempDir)) {
        _tempDir = getInitParameter("TEMP");
      }
      if (_tempDir == null || !isDir(_tempDir)) {
        _tempDir = getInitParameter("java.io.tmpdir");
      }
      if (_tempDir == null || !isDir(_tempDir)) {
        _tempDir = getInitParameter("user.dir");
        if (_tempDir != null) {
          if (isDir(_tempDir)) {   // Current directory
            File tmpFile = new File(_tempDir + File.separator + "iawstmpdir"); // iawstmpdir intermediate child
            // Failing to create the child, or a user.dir that is not a directory, is reported as a
            // NullPointerException. If user.dir is unset, the result stays null.
            if (!tmpFile.isDirectory() && !tmpFile.mkdir()) {
              throw new NullPointerException("could not create directory " + tmpFile.getPath());
            }
            // A relative user.dir is resolved against the current directory here.
            _tempDir = tmpFile.getAbsolutePath();
          }
          else {
            throw new NullPointerException(_tempDir + " is not a valid directory path");
          }
        }
      }

      _tempDir = _tempDir == null ? null : _tempDir.length() == 0 ? _tempDir : _tempDir.charAt(_tempDir.length() - 1) == File.separatorChar ? _tempDir.substring(0, _tempDir.length() - 1) : _tempDir;

      if (false && Trace.allow(this)) {
        Trace.log("Environment: iAWS temporary directory is " + _tempDir);
      }
    }

    return _tempDir;
  }




  /**
   * Gets a timer object that depends of the execution environment
   * @param isDaemon indicates if the timer thread should be a deamon thread
   */
  public Timer getTimer(boolean isDaemon) {
    // Each call creates a new Timer with its own background thread. The caller owns it and should
    // cancel it; a non-daemon timer keeps the JVM alive until then.
    return new Timer(isDaemon);
  }


  /**
   * Gets a timer object that depends of the execution environment
   */
  public Timer getTimer() {
    // Non-daemon, the same as new Timer(false).
    return new Timer();
  }


  /**
   * Checks whether the given path names an existing directory
   */
  protected static boolean isDir(String name) {
    return (new File(name)).isDirectory();
  }

  /**
   * Helper method to get a DataSource based on a cache name on the application server
   *
   * @param cacheName name of the cache previously configured on the app server
   * @param minConnections minimum number of connections for this pooling
   * @param maxConnections maximum number of connections for this pooling
   * @param dbName the database name to get the connection for (if the cache contains multiple DBs)
   * @return the datasource configured ( to get a connection from ds.getConnection() )
   */
  public DataSource getDataSourceByCacheName(String cacheName, int minConnections, int maxConnections, String dbName) throws SQLException {
    // This environment has no server cache lookup, so this always throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }


  /**
   * Helper method to get a DataSource based on a JNDI name of the application server
   *
   * @param jndiName the JNDI name to search to
   * @param minConnections minimum number of connections for this pooling
   * @param maxConnections maximum number of connections for this pooling
   * @param dbName the database name to get the connection for (if the cache contains multiple DBs)
   * @return the datasource configured ( to get a connection from ds.getConnection() )
   */
  public DataSource getDataSourceByJNDIName (String jndiName, int minConnections, int maxConnections, String dbName) throws SQLException, NamingException {
    // Always throws here; no JNDI lookup is made.
    throw new UnsupportedOperationException();
  }


  /**
   * Helper method to get a DataSource based on the connection parameters of the database
   *
   * @param conn the connection string to get to the database
   * @param user the user to get the connection for
   * @param pwd the user's database password
   * @param minConnections minimum number of connections for this pooling
   * @param maxConnections maximum number of connections for this pooling
   * @param validationQuery null or the query to use to validate each connection before to return 1 from the pooling
   * @param denyConnectionTimeout how many seconds the application server must wait instead of returning an error if there are no more connections
   * @return the datasource configured ( to get a connection from ds.getConnection() )
   */
  public DataSource getDataSourceByConnectionUrl(String conn, String user, String pwd, int minConnections, int maxConnections, String validationQuery, int denyConnectionTimeout) throws SQLException {
    // The only data source this environment builds: a pool created directly from the connection
    // URL.
    return MADataSource.createDataSource(conn, user, pwd, minConnections, maxConnections, validationQuery, denyConnectionTimeout);
  }

  // Used to indicate the current root parameter
  protected String getRootDir() {
    // Name of the system property read first for the server root directory.
    return "welredex.easerver.rootdir";
  }

  // Used to indicate the current root environment variable
  protected String getRootDirEnv() {
    // Name of the system property read second for the server root directory.
    return "JAGUAR";
  }

}
