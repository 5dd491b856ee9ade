package welredex.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All state is static and shared by every thread. The six include and exclude tables are created
 * together on first use. A check goes through names or the class chain first, and then the package
 * prefixes.
 */
public final class Trace
{
    /*
     * The flag indicating whether each trace message should be preceded with
     * the sequence number of the current thread.  The default setting is
     * false.
     */
    public static boolean addSequence = false;

    /*
     * The flag indicating whether all debugging output is enabled.
     */
    public static boolean all = false;

    /*
     * The value returned by allow when no include or exclude condition
     * applies.
     */
    public static boolean defaultAllow = true;

    /*
     * The flag indicating whether tracing is enabled.
     */
    public static boolean enabled = false;

    // The table of excluded class names.
    private static Hashtable _excludedClasses;

    // The table of excluded names.
    private static Hashtable _excludedNames;

    // The table of excluded package names.
    private static Hashtable _excludedPackages;

    // The table of included class names.
    private static Hashtable _includedClasses;

    // The table of included names.
    private static Hashtable _includedNames;

    // The table of included package names.
    private static Hashtable _includedPackages;

    // The flag indicating whether the static resources were loaded.
    private static boolean _initialized = false;

    // The debugging output stream.
    private static Loggable _log = null;

    // The table of debugging instances.
    private static Hashtable _objectTable = null;

    // The table of sequence numbers.
    private static Hashtable _sequenceTable = null;

    // The various statuses that can be returned during a search for a string
    // or class in one of the tables.
    private static final int NOTFOUND            = 0x00;
    /**
     * Each status except NOTFOUND is EXCLUDED or INCLUDED combined with one BY_ bit. Example:
     * EXCLUDED_BY_CLASS is 0x09 and INCLUDED_BY_PACKAGE is 0x12. Callers must test bits rather
     * than compare whole values if they only care about the decision.
     */
    private static final int EXCLUDED            = 0x01;
    private static final int INCLUDED            = 0x02;
    private static final int BY_NAME             = 0x04;
    private static final int BY_CLASS            = 0x08;
    private static final int BY_PACKAGE          = 0x10;
    private static final int EXCLUDED_BY_NAME    = EXCLUDED | BY_NAME;
    private static final int EXCLUDED_BY_CLASS   = EXCLUDED | BY_CLASS;
    private static final int EXCLUDED_BY_PACKAGE = EXCLUDED | BY_PACKAGE;
    private static final int INCLUDED_BY_NAME    = INCLUDED | BY_NAME;
    private static final int INCLUDED_BY_CLASS   = INCLUDED | BY_CLASS;
    private static final int INCLUDED_BY_PACKAGE = INCLUDED | BY_PACKAGE;

    // The trace class.
    private static Class traceClass;

    // The details about a debugging instance.
    private static class TraceDetails
    {
        // The identification string.
        String objectID;

        // The next available ID number.
        static int _nextID = 1;

        /**
         * Creates a new details object for the specified object.
         *
         * @param target the object for which to create details.
         */
        TraceDetails(Object target)
        {
            // Class objects get "name@Class" and use up no number. Every other object gets
            // "name@n" from one counter shared across all classes. Example: "a.b.C@1" followed by
            // "x.Y@2".
            if (target instanceof Class)
            {
                objectID = new StringBuffer(((Class)target).getName()).append(
                    "@Class").toString();
            }
            else
            {
                objectID = new StringBuffer(target.getClass().getName()).append(
                    "@").append(_nextID++).toString();
            }
        }
    }

    // A lightweight output stream implementation to output each byte written
    // to the stream in hex with a character representation.
    public static class BinaryOutputStream extends OutputStream
    {
        // The character dump buffer.
        private StringBuffer _charLine = new StringBuffer();

        // The number of bytes written to the stream since the last flush.
        private int _count;

        // The hex dump buffer.
        private StringBuffer _hexLine = new StringBuffer();

        // The prefix for all messages.
        private String _prefix;

        /**
         * Creates a new output stream with no prefix.
         */
        public BinaryOutputStream()
        {
            this(null);
        }

        /**
         * Creates a new output stream with the specified prefix.
         *
         * @param prefix the prefix to display in the output.
         */
        public BinaryOutputStream(String prefix)
        {
            _prefix = prefix;
            // With a null prefix, lines start directly with the hex dump.
            if (_prefix != null)
            {
                _hexLine.append(_prefix);
            }
        }

        /**
         * Closes the output stream.
         *
         * @exception IOException when there is a problem while closing the
         *                        stream.
         */
        public void close() throws IOException
        {
            flush();
            _charLine = null;
            _hexLine = null;
        }

        /**
         * Flushes the output stream to the debugging log.
         *
         * @exception IOException when there is a problem while writing to the
         *                        debugging log.
         */
        public void flush() throws IOException
        {
            // close sets both buffers to null, so flush and write do nothing once the stream is
            // closed.
            if (_hexLine != null)
            {
                // Pad the hex dump to a full line of 20 bytes.
                while (_count++ < 20)
                {
                    // Pads a partial line with three spaces per missing byte so the character
                    // column lines up. Example: 5 bytes give 15 groups, 45 spaces. _count always
                    // leaves this loop at 21 and is reset below.
                    _hexLine.append("   ");
                }
                _hexLine.append(' ');
                _hexLine.append(_charLine.toString());
                // A flush with nothing written still logs a line of prefix and padding. close
                // always flushes once, so closing also logs such a line.
                Trace.log(_hexLine.toString());
                _hexLine.setLength(0);
                _charLine.setLength(0);
                if (_prefix != null)
                {
                    // The prefix is put back at the start of each new line, so every logged line
                    // carries it.
                    _hexLine.append(_prefix);
                }
                _count = 0;
            }
        }

        /**
         * Writes the byte in hex and as a character to the current line.
         *
         * @param b the byte of data to write.
         * @exception IOException when there is a problem while writing to the
         *                        debugging log.
         */
        public void write(int b) throws IOException
        {
            // If the stream has been closed, return.
            if (_hexLine == null)
            {
                return;
            }

            // Only the low 8 bits are used, so write(-1) and write(255) both show "ff".
            char c = (char)(b & 0xFF);

            // Display the hexidecimal value of the byte.
            if (c < 0x10)
            {
                // Pads to two digits so every byte takes exactly three columns. Example: 0x0A
                // becomes "0a ", which keeps the character column aligned.
                _hexLine.append('0');
            }
            _hexLine.append(Integer.toHexString(c));
            _hexLine.append(' ');

            // Display the character value of the byte.
            if ((c >= 32) && (c <= 127) || Character.isLetterOrDigit((char)c))
            {
                // Printable ASCII from 32 to 127 is shown as itself. So is any byte whose Latin-1
                // character is a letter or digit, such as 0xE9. Every other byte is shown as '.'.
                _charLine.append(c);
            }
            else
            {
                _charLine.append('.');
            }

            // If there are enough characters stored for one line, then dump
            // the line to the debugging log.
            if (++_count >= 20)
            {
                // A full line holds 20 bytes: the prefix, 60 hex columns, one space, then 20
                // characters.
                flush();
            }
        }
    }

    /*
     * Empty constructor to prevent instantiation.
     */
    private Trace()
    {
    }

    /**
     * Returns a flag indicating whether the debugging information from the
     * program stack for this thread may be printed to the debugging log based
     * on the classes on the stack.
     *
     * @return <b>true</b> if the debugging information from the program stack
     *         for this thread can be written to the log; <b>false</b>
     *         otherwise.
     */
    public static final boolean allow()
    {
        return allow(null);
    }

    /**
     * Returns a flag indicating whether the debugging information for the
     * specified object may be printed to the debugging log based on the
     * characteristics of the specified object.  If the object is <b>null</b>,
     * the program stack associated with the current thread is searched
     * instead.  If no include or exclude condition applies,
     * <b>defaultAllow</b> is returned.
     *
     * @param object the object or <b>null</b> to search the program stack
     *               associated with the current thread.
     * @return <b>true</b> if the debugging information from the target
     *         <b>object</b> or the program stack for this thread can be
     *         written to the log; <b>false</b> otherwise.
     * @see #searchFor(java.lang.Object)
     */
    public static final boolean allow(Object object)
    {
        // Check the master flag to see if tracing is turned on.
        if (!enabled)
        {
            return false;
        }

        // enabled is tested first: with it off, allow is false even when all is set. With it on,
        // all overrides every include and exclude without any search.
        if (all)
        {
            return true;
        }
        else if (object == null)
        {
            // Construct an exception in order to get the program stack.  The
            // exception is not thrown, but it can be used to extract the
            // program stack.
            RuntimeException exception = new RuntimeException();

            // Create a vector for storing the lines from the stack.
            Vector vector = new Vector();

            try
            {
                // Create a string writer to hold the stack trace lines.
                StringWriter stringOut = new StringWriter();

                // Print the stack trace to the string writer.
                exception.printStackTrace(new PrintWriter(stringOut));

                // Create a string reader to read back the lines from the stack
                // trace.
                BufferedReader in = new BufferedReader(new StringReader(
                    stringOut.toString()));
                String line;

                // Read each line, line by line, and add it to the vector.
                while ((line = in.readLine()) != null)
                {
                    vector.addElement(line);
                }
            }
            catch (IOException ex)
            {
                // Ignore any IO errors, since they shouldn't be an issue.
            }

            // Copy the stack trace lines to an array.
            String[] lines = new String[vector.size()];
            vector.copyInto(lines);

            // Extract the class names from the stack trace lines.
            Class[] classes = new Class[lines.length - 1];
            // Line 0 of the trace is the exception's own description, so frames start at line 1. A
            // frame such as "\tat a.b.C.m(C.java:10)" gives "a.b.C.m" and then "a.b.C".
            // Class.forName here uses this class's loader.
            for (int index = 1; index < lines.length; index++)
            {
                try
                {
                    int start = lines[index].indexOf("at ");
                    int end = lines[index].indexOf('(');
                    String methodName = lines[index].substring(start + 3, end);
                    String className = methodName.substring(0,
                        methodName.lastIndexOf('.'));
                    classes[index - 1] = Class.forName(className);
                }
                catch (Exception ex)
                {
                    // A line that does not yield a loadable class is stored as null.
                    // searchFor(null) is NOTFOUND, so such a frame never decides.
                    classes[index - 1] = null;
                }
            }

            // Search the program stack for explicit include or exclude
            // conditions; the first class with a condition decides.
            for (int index = 0; index < classes.length; index++)
            {
                // Frames are innermost first, so the nearest caller with a condition decides, not
                // the outermost one.
                Class target = classes[index];
                Class thisClass = traceClass;
                if (thisClass == null)
                {
                    thisClass = loadClass(Trace.class.getName());
                    traceClass = thisClass;
                }

                // Ignore references to functionality in the trace class.
                if (target != thisClass)
                {
                    int status = searchFor(classes[index]);
                    // Only the EXCLUDED and INCLUDED bits are tested, exclusion first. The BY_
                    // bits only record how the match was made.
                    if ((status & EXCLUDED) != 0)
                    {
                        return false;
                    }
                    else if ((status & INCLUDED) != 0)
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            // Search for explicit include or exclude conditions relating to
            // the object class, package name, or instance name.
            int status = searchFor(object);

            if ((status & EXCLUDED) != 0)
            {
                // If an exclude condition was found, return false.
                return false;
            }
            else if ((status & INCLUDED) != 0)
            {
                // If an explicit include condition was found, return true.
                return true;
            }
        }

        // There was no include or exclude condition found, so return the
        // default.
        return defaultAllow;
    }

    /**
     * Returns a status indicating whether the specified object or object class
     * is part of an object class, package, or instance set that is explicitly
     * included or excluded.  The known classes were specified by a call to
     * either <b>excludeClass</b> or <b>includeClass</b> for this class or a
     * super class;  the known packages were specified by a call to either
     * <b>excludePackage</b> or <b>includePackage</b> and must be a prefix of
     * the target's name;  and the known instances are specified in a call to
     * either <b>excludeName</b> or <b>includeName</b>.
     *
     * @param object the object or class to check for inclusion and/or for
     *               exclusion.
     * @return a status indicating whether the target <b>object</b> is part of
     *         an object class or instance set that are explicitly included or
     *         excluded;  the status is one of <b>NOTFOUND</b>,
     *         <b>EXCLUDED_BY_CLASS</b>, <b>EXCLUDED_BY_PACKAGE</b>,
     *         <b>EXCLUDED_BY_NAME</b>, <b>INCLUDED_BY_CLASS</b>,
     *         <b>INCLUDED_BY_PACKAGE</b>, or <b>INCLUDED_BY_NAME</b>.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     */
    static final int searchFor(Object object)
    {
        // If the object is null, ignore it.
        if (object == null)
        {
            return NOTFOUND;
        }

        // Initialize the debugging class if necessary.
        if (!_initialized)
        {
            initialize();
        }

        // Extract a class and name from the specified object.
        String name = null;
        // Strings and string buffers are matched against the name tables only, never the class
        // tables. If neither name table holds the text, it falls through to the package walk below
        // as if it were a dotted class name, so "a.b.x" can still match package "a.b".
        if ((object instanceof String) || (object instanceof StringBuffer))
        {
            // The object is a string, so we will use the actual string value
            name = object.toString();

            // Check the exclude and include tables for a matching name
            if (_excludedNames.get(name) != null)
            {
                return EXCLUDED_BY_NAME;
            }
            else if (_includedNames.get(name) != null)
            {
                return INCLUDED_BY_NAME;
            }
        }
        else
        {
            // The object is not a string, so get the class.
            if (object != null)
            {
                // Check the class to see if the object was a class or an
                // object.
                Class target;
                // A Class argument is judged as that class itself, not as java.lang.Class.
                if (object instanceof Class)
                {
                    // It is the class.
                    target = (Class)object;
                }
                else
                {
                    // It is an object, so get the object's class.
                    target = object.getClass();
                }

                // Find the nearest excluded and included classes.
                Class excluded = nearestClass(_excludedClasses, target);
                Class included = nearestClass(_includedClasses, target);

                // If either class was found, determine the status.
                if ((excluded != null) && (included != null))
                {
                    // Both tables matched a class in the target's chain, so the one nearer the
                    // target wins. If the excluded class is a superclass of the included one, the
                    // include is nearer. A class listed in both tables counts as included, because
                    // isAssignableFrom is true for the class itself. Example: with
                    // excludeClass(A), includeClass(B), B extends A and target C extends B, the
                    // result is INCLUDED_BY_CLASS; with the two calls swapped it is
                    // EXCLUDED_BY_CLASS.
                    if (excluded.isAssignableFrom(included))
                    {
                        return INCLUDED_BY_CLASS;
                    }
                    else
                    {
                        return EXCLUDED_BY_CLASS;
                    }
                }
                else if (excluded != null)
                {
                    return EXCLUDED_BY_CLASS;
                }
                else if (included != null)
                {
                    return INCLUDED_BY_CLASS;
                }

                // Get the name of the class.
                name = target.getName();
            }
        }

        // The walk starts with the full name, so a package entry equal to a whole class name or
        // string also matches. For "a.b.C" the names "a.b.C", "a.b" and "a" are tried in that
        // order. The nearest level decides, and within one level an exclude beats an include.
        while (name != null)
        {
            // Check the package names for both the excluded an included
            // package tables.
            if (_excludedPackages.get(name) != null)
            {
                return EXCLUDED_BY_PACKAGE;
            }
            else if (_includedPackages.get(name) != null)
            {
                return INCLUDED_BY_PACKAGE;
            }

            // Get the next package in the hierarchy and prepare for searching
            // it.
            int index = name.lastIndexOf('.');
            if (index >= 0)
            {
                name = name.substring(0, index);
            }
            else
            {
                name = null;
            }
        }

        return NOTFOUND;
    }

    /**
     * Excludes the class based on the specified class.  Objects of this class
     * or a sub-class of this class are excluded unless a nearer sub-class is
     * explicitly included by a call to <b>includeClass</b>.
     *
     * @param debugClass the class to exclude.
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #searchFor(java.lang.Object)
     */
    public static final void excludeClass(Class debugClass)
    {
        // If the specified class is not null, add it to the debugging table of
        // excluded classes.
        if (debugClass != null)
        {
            if (!_initialized)
            {
                initialize();
            }
            // Keyed by name, so excluding the same class twice leaves one entry. The class may
            // also be in the include table, and searchFor then treats it as included.
            _excludedClasses.put(debugClass.getName(), debugClass);
        }
    }

    /**
     * Excludes the instance based on the specified name.
     *
     * @param name the name of the object to exclude.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #searchFor(java.lang.Object)
     */
    public static final void excludeName(String name)
    {
        // If the specified name is not null, add it to the debugging table of
        // excluded names.
        if (name != null)
        {
            if (!_initialized)
            {
                initialize();
            }
            // A name in both name tables counts as excluded, because searchFor checks exclusions
            // first.
            _excludedNames.put(name, name);
        }
    }

    /**
     * Excludes the package based on the specified package name.  Objects of
     * the excluded package or a sub-package of this package are excluded
     * unless a class or sub-package condition applies first.
     *
     * @param packageName the name of the package to exclude.
     * @see #excludeClass(java.lang.Class)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #searchFor(java.lang.Object)
     */
    public static final void excludePackage(String packageName)
    {
        // If the specified package name is not null, add it to the debugging
        // table of excluded packages.
        if (packageName != null)
        {
            if (!_initialized)
            {
                initialize();
            }
            // The name is matched against whole dotted prefixes, so "a.b" covers "a.b.C" and
            // "a.b.c.D" but not "a.bc.D". At the same level an exclude beats an include.
            _excludedPackages.put(packageName, packageName);
        }
    }

    /**
     * Returns the object to which this class sends debugging information.
     *
     * @return the log to which debugging information is sent.
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     * @see #setLog(Loggable)
     */
    public static final Loggable getLog()
    {
        return _log;
    }

    /**
     * Returns an identifier for the specified object.
     *
     * @param target the object for which to return an identifier.
     * @return a unique identifier for the specified object, or the object's
     *         string representation if that begins with the object's class
     *         name, or <b>null</b> if the specified object is <b>null</b>.
     * @see #log(java.lang.String, java.lang.Object)
     */
    public static final String getObjectID(Object target)
    {
        if (target == null)
        {
            return null;
        }
        else if (target instanceof Identifiable)
        {
            // If the object contains an explicit identifier, then return that.
            return ((Identifiable)target).getObjectID();
        }

        // If the object's toString() starts with the object's class name, then
        // return the toString() string.
        String string = target.toString();
        String name = target.getClass().getName();
        // Object's default toString is the class name, '@' and a hex hash. Objects that keep it
        // are identified by that string and never enter the table.
        if (string.startsWith(name))
        {
            return string;
        }

        // If the object hash table does not exist, create it in a thread-safe
        // environment.
        if (_objectTable == null)
        {
            // traceClass is loaded on first need and cached. loadClass turns a missing class into
            // NoClassDefFoundError.
            Class thisClass = traceClass;
            if (thisClass == null)
            {
                thisClass = loadClass(Trace.class.getName());
                traceClass = thisClass;
            }
            // Locks the Trace class object and re-checks, so that racing threads create only one
            // table.
            synchronized (thisClass)
            {
                if (_objectTable == null)
                {
                    _objectTable = new Hashtable();
                }
            }
        }

        // Check the object table for the specified object, and add the object
        // if necessary.
        // The table is a Hashtable keyed by the target, so objects equal by equals and hashCode
        // share one ID. Entries are never removed here, so every target stays reachable through
        // the table. Its lock keeps the check, the put and the ID counter to one thread at a time.
        TraceDetails details;
        synchronized (_objectTable)
        {
            details = (TraceDetails)_objectTable.get(target);
            if (details == null)
            {
                details = new TraceDetails(target);
                _objectTable.put(target, details);
            }
        }

        // Return the object's identification string.
        return details.objectID;
    }

    /**
     * Returns the sequence number for the current thread.
     *
     * @return the sequence number for the current thread or -1 if no sequence
     *         number has been set.
     * @see #setSequenceNumber(int)
     */
    public static final int getSequenceNumber()
    {
        // Until some thread sets a number no table exists, and every thread reads -1.
        if (_sequenceTable == null)
        {
            return -1;
        }

        Integer value = (Integer)_sequenceTable.get(Thread.currentThread());
        if (value != null)
        {
            return value.intValue();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Sets the sequence number for the current thread.
     *
     * @param number the sequence number to use for the current thread, or -1
     *               to remove it.
     * @see #getSequenceNumber()
     */
    public static final void setSequenceNumber(int number)
    {
        // Create the sequence table if necessary.
        if (_sequenceTable == null)
        {
            Class thisClass = traceClass;
            if (thisClass == null)
            {
                thisClass = loadClass(Trace.class.getName());
                traceClass = thisClass;
            }
            // Same lock and re-check as the object table, so only one sequence table is ever
            // created.
            synchronized (thisClass)
            {
                if (_sequenceTable == null)
                {
                    _sequenceTable = new Hashtable();
                }
            }
        }

        // Add the current number for the current thread.
        if (number != -1)
        {
            // -1 is the "no number" marker and cannot be stored. Any other value, including other
            // negatives, is kept for this thread.
            _sequenceTable.put(Thread.currentThread(), new Integer(number));
        }
        else
        {
            // Entries are keyed by Thread and removed only here. A thread that never passes -1
            // keeps its entry for as long as the table exists.
            _sequenceTable.remove(Thread.currentThread());
        }
    }

    /**
     * Includes the class based on the specified class.  Objects of this class
     * or a sub-class of this class are included unless a nearer sub-class is
     * explicitly excluded by a call to <b>excludeClass</b>.
     *
     * @param debugClass the class to include.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #searchFor(java.lang.Object)
     */
    public static final void includeClass(Class debugClass)
    {
        // If the specified class is not null, add it to the debugging table of
        // included classes.
        if (debugClass != null)
        {
            if (!_initialized)
            {
                initialize();
            }
            // The class also covers its subclasses through nearestClass, but not classes that only
            // implement it as an interface.
            _includedClasses.put(debugClass.getName(), debugClass);
        }
    }

    /**
     * Includes the instance based on the specified name, unless the name is
     * also excluded by a call to <b>excludeName</b>.
     *
     * @param name the name of the object to include.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #searchFor(java.lang.Object)
     */
    public static final void includeName(String name)
    {
        // If the specified name is not null, add it to the debugging table of
        // included names.
        if (name != null)
        {
            if (!_initialized)
            {
                initialize();
            }
            _includedNames.put(name, name);
        }
    }

    /**
     * Includes the package based on the specified package name.  Objects of
     * the included package or a sub-package of this package are included
     * unless a class condition set by <b>excludeClass</b> or
     * <b>includeClass</b>, or a nearer package condition set by
     * <b>excludePackage</b>, applies first.
     *
     * @param packageName the name of the package to include.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includeName(java.lang.String)
     * @see #searchFor(java.lang.Object)
     */
    public static final void includePackage(String packageName)
    {
        // If the specified package name is not null, add it to the debugging
        // table of included packages.
        if (packageName != null)
        {
            if (!_initialized)
            {
                initialize();
            }
            // Checked only after class conditions, so a listed class inside the package overrides
            // it.
            _includedPackages.put(packageName, packageName);
        }
    }

    /*
     * Creates each of the debugging tables on first use.
     */
    private static final synchronized void initialize()
    {
        // Re-checked under the class lock so the tables are created only once. Callers test
        // _initialized first so later calls skip the lock.
        if (!_initialized)
        {
            _includedClasses = new Hashtable();
            _excludedClasses = new Hashtable();
            _includedNames = new Hashtable();
            _excludedNames = new Hashtable();
            _includedPackages = new Hashtable();
            _excludedPackages = new Hashtable();
            _initialized = true;
        }
    }

    /**
     * Logs debugging output.
     *
     * @param message the message to print to the debugging log.
     * @see #getLog()
     * @see #log(java.lang.String, java.lang.Object)
     * @see #setLog(Loggable)
     */
    public static final void log(String message)
    {
        // Get the sequence number for this thread if it is being tracked.
        int sequence;
        // Reads the current thread's number the same way getSequenceNumber does: -1 when no table
        // exists or the thread has no entry.
        if (_sequenceTable == null)
        {
            sequence = -1;
        }
        else
        {
            Integer value = (Integer)_sequenceTable.get(Thread.currentThread());
            if (value != null)
            {
                sequence = value.intValue();
            }
            else
            {
                sequence = -1;
            }
        }

        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                // The number is left-padded with dots to six characters, so short numbers line up.
                // Example: 42 gives "[....42] " and -5 gives "[....-5] ". Longer numbers are not
                // cut, so 1234567 gives "[1234567] ".
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                // -1 shows as six dots, so lines without a number keep the same width.
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            // With no log set, output goes to DefaultLog.getLog(). setLog(null) restores that.
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }
    }

    /**
     * Logs debugging output.
     *
     * @param message the message to print to the debugging log.
     * @param object the object that the message concerns.
     * @see #getLog()
     * @see #log(java.lang.String)
     * @see #setLog(Loggable)
     */
    public static final void log(String message, Object object)
    {
        // Get the sequence number for this thread if it is being tracked.
        int sequence;
        if (_sequenceTable == null)
        {
            sequence = -1;
        }
        else
        {
            // The header uses the current thread's number, read in the same way as
            // getSequenceNumber.
            Integer value = (Integer)_sequenceTable.get(Thread.currentThread());
            if (value != null)
            {
                sequence = value.intValue();
            }
            else
            {
                sequence = -1;
            }
        }

        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }
    }

    /**
     * Prints an exception report to the debugging log.
     *
     * @param throwable the exception for which to write a report.
     * @see #getLog()
     * @see #setLog(Loggable)
     */
    public static final void log(Throwable throwable)
    {
        // Get the sequence number for this thread if it is being tracked.
        int sequence;
        if (_sequenceTable == null)
        {
            sequence = -1;
        }
        else
        {
            // The thread's number is read here and passed on, so every stack line carries the same
            // header.
            Integer value = (Integer)_sequenceTable.get(Thread.currentThread());
            if (value != null)
            {
                sequence = value.intValue();
            }
            else
            {
                sequence = -1;
            }
        }

        // Print the report.
        print(sequence, throwable);
    }

    /**
     * Prints an exception report to the debugging log.
     *
     * @param throwable the exception for which to write a report.
     * @param message a description of the exception.
     * @see #getLog()
     * @see #setLog(Loggable)
     */
    public static final void log(Throwable throwable, String message)
    {
        // Get the sequence number for this thread if it is being tracked.
        int sequence;
        // The message line and every stack line below share this thread's number, and the message
        // is logged first.
        if (_sequenceTable == null)
        {
            sequence = -1;
        }
        else
        {
            Integer value = (Integer)_sequenceTable.get(Thread.currentThread());
            if (value != null)
            {
                sequence = value.intValue();
            }
            else
            {
                sequence = -1;
            }
        }

        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }

        // Print the report.
        print(sequence, throwable);
    }

    /**
     * Prints an exception report to the debugging log.
     *
     * @param throwable the exception for which to write a report.
     * @param message a description of the exception.
     * @param object the object that the message concerns.
     * @see #getLog()
     * @see #setLog(Loggable)
     */
    public static final void log(Throwable throwable, String message,
        Object object)
    {
        // Get the sequence number for this thread if it is being tracked.
        int sequence;
        if (_sequenceTable == null)
        {
            sequence = -1;
        }
        else
        {
            Integer value = (Integer)_sequenceTable.get(Thread.currentThread());
            if (value != null)
            {
                sequence = value.intValue();
            }
            else
            {
                sequence = -1;
            }
        }

        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }

        // Print the report.
        print(sequence, throwable);
    }

    /**
     * Logs debugging output with the specified sequence number.
     *
     * @param sequence the sequence number for the log message.
     * @param message the message to print to the debugging log.
     * @see #getLog()
     * @see #log(int, Throwable, String)
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     * @see #log(Throwable, String)
     * @see #log(Throwable)
     * @see #setLog(Loggable)
     */
    public static final void log(int sequence, String message)
    {
        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            // These overloads use the given number rather than the current thread's, so the caller
            // can tag lines on another thread's behalf.
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }
    }

    /**
     * Logs debugging output with the specified sequence number.
     *
     * @param sequence the sequence number for the log message.
     * @param message the message to print to the debugging log.
     * @param object the object that the message concerns.
     * @see #getLog()
     * @see #log(int, String)
     * @see #log(int, Throwable, String)
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     * @see #log(Throwable, String)
     * @see #log(Throwable)
     * @see #setLog(Loggable)
     */
    public static final void log(int sequence, String message, Object object)
    {
        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }
    }

    /**
     * Prints an exception report to the debugging log.
     *
     * @param sequence the sequence number for the log message.
     * @param throwable the exception for which to write a report.
     * @see #getLog()
     * @see #log(int, String)
     * @see #log(int, Throwable, String)
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     * @see #log(Throwable, String)
     * @see #log(Throwable)
     * @see #setLog(Loggable)
     */
    public static final void log(int sequence, Throwable throwable)
    {
        // Print the report.
        print(sequence, throwable);
    }

    /**
     * Prints an exception report to the debugging log.
     *
     * @param sequence the sequence number for the log message.
     * @param throwable the exception for which to write a report.
     * @param message a description of the exception.
     * @see #getLog()
     * @see #log(int, String)
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     * @see #log(Throwable, String)
     * @see #log(Throwable)
     * @see #setLog(Loggable)
     */
    public static final void log(int sequence, Throwable throwable,
        String message)
    {
        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }

        // Print the report.
        print(sequence, throwable);
    }

    /**
     * Prints an exception report to the debugging log.
     *
     * @param sequence the sequence number for the log message.
     * @param throwable the exception for which to write a report.
     * @param message a description of the exception.
     * @param object the object that the message concerns.
     * @see #getLog()
     * @see #log(int, String)
     * @see #log(int, Throwable, String)
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     * @see #log(Throwable, String)
     * @see #log(Throwable)
     * @see #setLog(Loggable)
     */
    public static final void log(int sequence, Throwable throwable,
        String message, Object object)
    {
        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }

        // Print the report.
        print(sequence, throwable);
    }

    /**
     * Returns the class in the specified table that is closest to the target
     * class.  If neither the target class nor any of its super classes are
     * found in the specified table, a <b>null</b> value will be returned.
     *
     * @param table the table to search for the target class.
     * @param target the target class to search for.
     * @return the class closest to the target class, or <b>null</b> if neither
     *         the target class or any of its super classes are found in the
     *         specified table.
     */
    private static final Class nearestClass(Hashtable table, Class target)
    {
        // Check the class to see if it is in the table.  Repeat this until no
        // more super classes can be derived and compared against the table.
        while (target != null)
        {
            // Lookup is by class name, so two classes with the same name from different class
            // loaders share one entry.
            if (table.get(target.getName()) != null)
            {
                return target;
            }
            // Ends after java.lang.Object, whose superclass is null, so the walk is bounded by the
            // depth of the hierarchy.
            target = target.getSuperclass();
        }

        return null;
    }

    /**
     * Prints the message to the debugging log.
     *
     * @param message the message to print to the debugging log.
     * @see #getLog()
     * @see #setLog(Loggable)
     */
    static final void print(String message)
    {
        // A null message logs an empty line. No sequence header is added here, unlike log.
        if (message == null)
        {
            message = "";
        }

        if (_log != null)
        {
            _log.log(message);
        }
        else
        {
            DefaultLog.getLog().log(message);
        }
    }

    /**
     * Prints debugging output.
     *
     * @param sequence the sequence number for the log message, or -1 to not
     *                 include a sequence number.
     * @param message the message to print to the debugging log.
     * @see #getLog()
     * @see #log
     * @see #setLog(Loggable)
     */
    private static final void print(int sequence, String message)
    {
        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Add the string to the message.
        buffer.append(message != null ? message : "");

        // Prepare the message.
        String output = buffer.toString();
        if (output == null)
        {
            output = "";
        }

        // Log the the message.
        if (_log != null)
        {
            _log.log(output);
        }
        else
        {
            DefaultLog.getLog().log(output);
        }
    }

    /**
     * Prints the stack trace of an exception to the debugging log, one line
     * per message.
     *
     * @param sequence the sequence number for the log message, or -1 to not
     *                 include a sequence number.
     * @param throwable the exception for which to write a report.
     * @see #getLog()
     * @see #log
     * @see #setLog(Loggable)
     */
    private static final void print(int sequence, Throwable throwable)
    {
        // A null throwable logs nothing, not even a header line.
        if (throwable == null)
        {
            return;
        }

        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }

        // Remember the length of the current header.
        int length = buffer.length();

        // Get the exception from the exception wrapper.
        if (throwable instanceof ExceptionWrapper)
        {
            // For a wrapper, only the wrapped exception's trace is printed, not the wrapper's own.
            throwable = ((ExceptionWrapper) throwable).getException();
        }

        // Create a vector for storing the lines from the stack.
        Vector vector = new Vector();

        try
        {
            // Create a string writer to hold the stack trace lines.
            StringWriter stringOut = new StringWriter();

            // Print the stack trace to the string writer.
            throwable.printStackTrace(new PrintWriter(stringOut));

            // Create a string reader to read back the lines from the stack
            // trace.
            BufferedReader in = new BufferedReader(new StringReader(
                stringOut.toString()));
            String line;

            // Read each line, line by line, and add it to the vector.
            while ((line = in.readLine()) != null)
            {
                // Each line of the trace becomes its own log call, including the first description
                // line and any "Caused by" lines.
                vector.addElement(line);
            }
        }
        catch (IOException ex)
        {
            // Ignore any IO errors, since they shouldn't be an issue.
        }

        // Copy the stack trace lines to an array.
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);

        // Display each line from the stack trace.
        for (int index = 0; index < lines.length; index++)
        {
            // Cutting back to the header length drops the previous stack line but keeps the
            // sequence prefix, so each line is logged separately with the same prefix.
            buffer.setLength(length);
            buffer.append(lines[index]);

            // Prepare the message.
            String output = buffer.toString();
            if (output == null)
            {
                output = "";
            }

            // Log the the message.
            if (_log != null)
            {
                _log.log(output);
            }
            else
            {
                DefaultLog.getLog().log(output);
            }
        }
    }

    /**
     * Constructs a message header with the specified sequence number.
     *
     * @param sequence the sequence number for the header.
     * @return the header with the sequence number appended.
     */
    private static final StringBuffer printSequence(int sequence)
    {
        // Construct the message.
        StringBuffer buffer = new StringBuffer();

        // If the add sequence flag is set, print the sequence number.
        if (addSequence)
        {
            buffer.append('[');
            if (sequence != -1)
            {
                String string = Integer.toString(sequence);
                for (int index = string.length(); index < 6; index++)
                {
                    buffer.append('.');
                }
                buffer.append(string);
            }
            else
            {
                buffer.append("......");
            }
            buffer.append(']');
            buffer.append(' ');
        }
        // Same header format as log, and empty when addSequence is off.
        return buffer;
    }

    /**
     * Removes all excluded and included classes, names and packages from all
     * debugging tables.
     *
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAllClasses()
     * @see #removeAllPackages
     * @see #removeAllNames
     * @see #removeClass(java.lang.Class)
     * @see #removePackage(java.lang.String)
     * @see #removeName(java.lang.String)
     */
    public static final void removeAll()
    {
        // Clear all classes from the debugging tables.
        if (_initialized)
        {
            // Before the first include or exclude no tables exist, so there is nothing to clear.
            _excludedClasses.clear();
            _includedClasses.clear();
        }

        // Clear all names from the debugging tables.
        if (_initialized)
        {
            _excludedNames.clear();
            _includedNames.clear();
        }

        // Clear all packages from the debugging tables.
        if (_initialized)
        {
            _excludedPackages.clear();
            _includedPackages.clear();
        }
    }

    /**
     * Removes all classes from all debugging tables, so that all classes use
     * default debugging behavior.
     *
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAll()
     * @see #removeClass(java.lang.Class)
     * @see #removePackage(java.lang.String)
     * @see #removeName(java.lang.String)
     */
    public static final void removeAllClasses()
    {
        // Clear all classes from the debugging tables.
        if (_initialized)
        {
            _excludedClasses.clear();
            _includedClasses.clear();
        }
    }

    /**
     * Removes all names from the debugging tables, so that all names use
     * default debugging behavior.
     *
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAll()
     * @see #removePackage(java.lang.String)
     * @see #removeClass(java.lang.Class)
     * @see #removeName(java.lang.String)
     */
    public static final void removeAllNames()
    {
        // Clear all names from the debugging tables.
        if (_initialized)
        {
            _excludedNames.clear();
            _includedNames.clear();
        }
    }

    /**
     * Removes all packages from the debugging tables, so that all packages use
     * default debugging behavior.
     *
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAll()
     * @see #removeClass(java.lang.Class)
     * @see #removeName(java.lang.String)
     * @see #removePackage(java.lang.String)
     */
    public static final void removeAllPackages()
    {
        // Clear all packages from the debugging tables.
        if (_initialized)
        {
            _excludedPackages.clear();
            _includedPackages.clear();
        }
    }

    /**
     * Removes the specified class from the debugging tables.
     *
     * @param debugClass the class to remove.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAll()
     * @see #removeAllClasses()
     * @see #removeAllPackages()
     * @see #removeAllNames()
     * @see #removePackage(java.lang.String)
     * @see #removeName(java.lang.String)
     */
    public static final void removeClass(Class debugClass)
    {
        // If the specified class is not null, remove it from the debugging
        // tables.
        if ((debugClass != null) && _initialized)
        {
            // A class is removed from both tables at once. There is no way to drop only its
            // include or only its exclude.
            _excludedClasses.remove(debugClass.getName());
            _includedClasses.remove(debugClass.getName());
        }
    }

    /**
     * Removes the specified name from the debugging tables.
     *
     * @param name the name to remove.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAll()
     * @see #removeAllClasses()
     * @see #removeAllPackages()
     * @see #removeAllNames()
     * @see #removeClass(java.lang.Class)
     * @see #removePackage(java.lang.String)
     */
    public static final void removeName(String name)
    {
        // If the specified name is not null, remove it from the debugging
        // tables.
        if ((name != null) && _initialized)
        {
            // Removes the name from both tables at once.
            _excludedNames.remove(name);
            _includedNames.remove(name);
        }
    }

    /**
     * Removes the specified package from the debugging tables.
     *
     * @param packageName the package name to remove.
     * @see #excludeClass(java.lang.Class)
     * @see #excludePackage(java.lang.String)
     * @see #excludeName(java.lang.String)
     * @see #includeClass(java.lang.Class)
     * @see #includePackage(java.lang.String)
     * @see #includeName(java.lang.String)
     * @see #removeAll()
     * @see #removeAllClasses()
     * @see #removeAllPackages()
     * @see #removeAllNames()
     * @see #removeClass(java.lang.Class)
     * @see #removeName(java.lang.String)
     */
    public static final void removePackage(String packageName)
    {
        // If the specified package name is not null, removed it from the
        // debugging tables.
        if ((packageName != null) && _initialized)
        {
            // Removes only this exact package name. Entries for its sub-packages stay in place.
            _excludedPackages.remove(packageName);
            _includedPackages.remove(packageName);
        }
    }

    /**
     * Sets the object to which this class sends debugging information.  If no
     * log is set, the default log is used.
     *
     * @param newLog the log to which debugging information is sent.
     * @see #getLog()
     * @see #log(java.lang.String)
     * @see #log(java.lang.String, java.lang.Object)
     */
    public static final void setLog(Loggable newLog)
    {
        // Passing null sends later output to DefaultLog.getLog().
        _log = newLog;
    }

    /**
     * Returns the class for the specified class name and throw a runtime
     * exception on failure.
     *
     * @param name the name of the class to load.
     * @return the class for the specified class name.
     */
    private static Class loadClass(String name)
    {
        try
        {
            // Class.forName's checked exception becomes an Error, so callers need no throws
            // clause.
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception)
        {
            String message = exception.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }
}
