package welredex.common;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Bundles together a set of resources. A resource may be any object, but
 * strings are frequently enough used that a number of convenience classes
 * are provided.
 */
public abstract class DefaultResourceBundle extends ResourceBundle
{
    /**
     * Maps each resource key to its Resource wrapper. It is filled once, in the constructor.
     */
    private Map _map = new HashMap();
    
    /**
     * A resource is an object, keyed by an arbitrary string.
     */
    public static class Resource
    {
        /**
         * Holds either a String key or another Resource (the master), whose key and base name are
         * then used.
         */
        private Object _key;
        private Object _object;
        /**
         * Constructs a resource of a specific type.
         *
         * @param   object  The resource object.
         */
        public Resource(Object object)
        {
            this(object, (String)null);
        }
        /**
         * Constructs a resource of a specific type and key.
         *
         * @param   object  The resource object.
         * @param   key     The key referencing the resource.
         */
        public Resource(Object object, String key)
        {
            _object = object;
            _key = key;
            // With no key given, one is built from the class name and identity hash, e.g.
            // "welredex.common.DefaultResourceBundle$Message@1b6d3586".
            if (_key == null) _key = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
        }
        /**
         * Constructs a resource of a specific type and key.
         *
         * @param   object  The resource object.
         * @param   key     Another resource which has the key.
         */
        public Resource(Object object, Resource key)
        {
            _object = object;
            _key = key;
            if (_key == null) _key = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
        }
        
        private void assignUniqueKey()
        {
            _key = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
        }
        
        /**
         * Retrieves the base name of the resource bundle which should contain the given resource.
         */
        public String getBaseName()
        {
            // The base name is the class name up to the first '$'. For example, an anonymous
            // resource of class "a.b.Msgs$1" is looked up in bundle "a.b.Msgs".
            String name = ((_key instanceof Resource) ? (Resource)_key:this).getClass().getName();
            int index = name.indexOf('$');
            if (index != -1) name = name.substring(0, index);
            return name;
        }
        /**
         * Retrieves the key referencing the resource.
         */
        public final String getKey()
        {
            // Follows the chain of masters until a String key is reached.
            if (_key instanceof Resource) return ((Resource)_key).getKey();
            return (String)_key;
        }
        /**
         * Retrieves the master resource or <CODE>this</CODE> if there is none.
         *
         * @return  The master resource or <CODE>this</CODE> if there is none.
         */
        public final Resource getMaster()
        {
            if (_key instanceof Resource)return (Resource)_key;
            return this;
        }
        /**
         * Retrieves the default (unlocalized) resource.
         */
        public final Object getObject()
        {
            return _object;
        }
        /**
         * Retrieves the resource in the default locale.
         */
        public final Object getLocalizedObject()
        {
            return getLocalizedObject(Locale.getDefault());
        }
        /**
         * Retrieves a localized version of the resource. If there is no localized
         * version, then the default resource is returned.
         *
         * @param   locale      The locale to retrieve the resource.
         */
        public Object getLocalizedObject(Locale locale)
        {
            // The base name is derived by the class name.
            try
            {
                // getBundle and getObject both throw MissingResourceException, one when the bundle
                // is absent and one when the key is absent. In either case the unlocalized object
                // is returned.
                ResourceBundle b = ResourceBundle.getBundle(getBaseName(), locale);
                Object o = b.getObject(((_key instanceof Resource) ? ((Resource)_key):this).getKey()); // Get the simple name.
                // Bundles of this class store Resource wrappers, so the raw object is unwrapped.
                // The unwrapped object is its default value, not a further localized one.
                if (o instanceof Resource) o = ((Resource)o)._object;
                return o;
            }
            catch (MissingResourceException ex)
            {
                return _object;
            }
        }
        /**
         * Retrieves a localized string for use as this resource.
         * @see #getLocalizedObject
         */
        public final String toString()
        {
            return toString(Locale.getDefault());
        }
        /**
         * Retrieves a localized string for use as this resource.
         * @see #getLocalizedObject
         */
        public String toString(Locale locale)
        {
            Object obj = getLocalizedObject(locale);
            if (obj != null) return obj.toString();
            // A null resource object renders as the text "null" instead of failing.
            return "null";
        }
    }
    
    /**
     * A type-safe string resource.
     */
    public static class Message extends Resource
    {
        public Message(String msg)
        {
            super(msg);
        }
        public Message(String msg, String key)
        {
            super(msg, key);
        }
        public Message(String msg, Message key)
        {
            super(msg, key);
        }
        public final String format(Object args[])
        {
            return format(Locale.getDefault(), args);
        }
        public String format(Locale locale, Object args[])
        {
            String text = getLocalizedString(locale);
            // The text is always passed through MessageFormat, even with no arguments, so its
            // quoting rules apply. For example, "It''s" becomes "It's", and with null arguments a
            // "{0}" is written out literally.
            MessageFormat fmt = new MessageFormat(text);
            fmt.setLocale(locale);
            return fmt.format(args);
        }
        public final String getString()
        {
            // Throws ClassCastException if the resource object is not a String.
            return (String)getObject();
        }
        public final String getLocalizedString()
        {
            return (String)getLocalizedObject(Locale.getDefault());
        }
        public String getLocalizedString(Locale locale)
        {
            return (String)getLocalizedObject(locale);
        }
        public final String toString(Locale locale)
        {
            // Resource.toString() calls toString(Locale), so this override makes plain toString()
            // format the message too.
            return format(locale, null);
        }
    }
    
    /**
     * A type-safe string resource with no arguments.
     * @see Message
     */
    public static class NoArgMessage extends Message
    {
        public NoArgMessage(String msg)
        {
            super(msg);
        }
        public NoArgMessage(String msg, String key)
        {
            super(msg, key);
        }
        public NoArgMessage(String msg, NoArgMessage key)
        {
            super(msg, key);
        }

        public final LocalizableMessage toLocalizable()
        {
            // A no-argument message is stored with null arguments.
            return new LocalizableMessage(this, null);
        }
    }
    
    /**
     * A type-safe string resource with one argument.
     * @see Message
     */
    public static class OneArgMessage extends Message
    {
        public OneArgMessage(String msg)
        {
            super(msg);
        }
        public OneArgMessage(String msg, String key)
        {
            super(msg, key);
        }
        public OneArgMessage(String msg, OneArgMessage key)
        {
            super(msg, key);
        }
        
        public final String toString(int arg1)
        {
            // Primitives are boxed so that MessageFormat applies number formatting for the locale.
            return toString(Locale.getDefault(), new Integer(arg1));
        }
        public final String toString(Locale locale, int arg1)
        {
            return toString(locale, new Integer(arg1));
        }
        public final String toString(long arg1)
        {
            return toString(Locale.getDefault(), new Long(arg1));
        }
        public final String toString(Locale locale, long arg1)
        {
            return toString(locale, new Long(arg1));
        }
        public final String toString(Object arg1)
        {
            return toString(Locale.getDefault(), arg1);
        }
        public final String toString(Locale locale, Object arg1)
        {
            return format(locale, new Object[]{arg1});
        }
        public final LocalizableMessage toLocalizable(Object arg1)
        {
            return new LocalizableMessage(this, new Object[]{arg1});
        }
    }
    
    /**
     * A type-safe string resource with two arguments.
     * @see Message
     */
    public static class TwoArgMessage extends Message
    {
        public TwoArgMessage(String msg)
        {
            super(msg);
        }
        public TwoArgMessage(String msg, String key)
        {
            super(msg, key);
        }
        public TwoArgMessage(String msg, TwoArgMessage key)
        {
            super(msg, key);
        }
        
        public final String toString(int arg1, int arg2)
        {
            // Each overload boxes its primitives and ends in toString(Locale, Object, Object),
            // which formats with a two-element argument array.
            return toString(Locale.getDefault(), new Integer(arg1), new Integer(arg2));
        }
        public final String toString(int arg1, long arg2)
        {
            return toString(Locale.getDefault(), new Integer(arg1), new Long(arg2));
        }
        public final String toString(int arg1, Object arg2)
        {
            return toString(Locale.getDefault(), new Integer(arg1), arg2);
        }
        public final String toString(Locale locale, int arg1, int arg2)
        {
            return toString(locale, new Integer(arg1), new Integer(arg2));
        }
        public final String toString(Locale locale, int arg1, long arg2)
        {
            return toString(locale, new Integer(arg1), new Long(arg2));
        }
        public final String toString(Locale locale, int arg1, Object arg2)
        {
            return toString(locale, new Integer(arg1), arg2);
        }

        public final String toString(long arg1, long arg2)
        {
            return toString(Locale.getDefault(), new Long(arg1), new Long(arg2));
        }
        public final String toString(long arg1, int arg2)
        {
            return toString(Locale.getDefault(), new Long(arg1), new Integer(arg2));
        }
        public final String toString(long arg1, Object arg2)
        {
            return toString(Locale.getDefault(), new Long(arg1), arg2);
        }
        public final String toString(Locale locale, long arg1, long arg2)
        {
            return toString(locale, new Long(arg1), new Long(arg2));
        }
        public final String toString(Locale locale, long arg1, int arg2)
        {
            return toString(locale, new Long(arg1), new Integer(arg2));
        }
        public final String toString(Locale locale, long arg1, Object arg2)
        {
            return toString(locale, new Long(arg1), arg2);
        }
        
        public final String toString(Object arg1, Object arg2)
        {
            return toString(Locale.getDefault(), arg1, arg2);
        }
        public final String toString(Object arg1, int arg2)
        {
            return toString(Locale.getDefault(), arg1, new Integer(arg2));
        }
        public final String toString(Object arg1, long arg2)
        {
            return toString(Locale.getDefault(), arg1, new Long(arg2));
        }
        public final String toString(Locale locale, Object arg1, Object arg2)
        {
            return format(locale, new Object[]{arg1, arg2});
        }
        public final String toString(Locale locale, Object arg1, int arg2)
        {
            return toString(locale, arg1, new Integer(arg2));
        }
        public final String toString(Locale locale, Object arg1, long arg2)
        {
            return toString(locale, arg1, new Long(arg2));
        }

        public final LocalizableMessage toLocalizable(Object arg1, Object arg2)
        {
            return new LocalizableMessage(this, new Object[]{arg1, arg2});
        }
    }
    
    /**
     * Maintains a localized resource together with its arguments so that it
     * may be formatted later.
     */
    public static class LocalizableMessage
    {
        private Message msg;
        private Object args[];
        /**
         * Formatting is deferred so that the locale can be chosen when the message is displayed.
         * The argument array is kept as given, without copying.
         */
        public LocalizableMessage(Message msg, Object args[])
        {
            this.msg = msg;
            this.args = args;
        }
        public String toString()
        {
            return msg.format(Locale.getDefault(), args);
        }
        public String toString(Locale locale)
        {
            return msg.format(locale, args);
        }
        public final Object[] getArgs()
        {
            return args;
        }
        public final Message getMessage()
        {
            return msg;
        }
    }
    
    /**
     * Constructs a resource bundle.
     */
    protected DefaultResourceBundle()
    {
        // getContents runs from this constructor, before a subclass's own field initializers, so
        // an override must not rely on instance fields.
        Resource resources[] = getContents();
        // A null result from getContents means the resources are found by reflection over the
        // public fields instead.
        if (resources != null)
        {
            for (int i = 0; i < resources.length; i++)
            {
                Resource msg = resources[i];
                // If two resources share a key, the later one replaces the earlier.
                _map.put(msg.getKey(), msg);
            }
        }
        else loadContents(_map);
    }
    /**
     * Adds the keys for this resource bundle to the provided container.
     *
     * @param   keys    The keys are added to the provided container.
     */
    public void addKeys(Collection keys)
    {
        // Adds only this bundle's own keys, not those of its parent.
        for (Iterator it = _map.keySet().iterator(); it.hasNext();)
        {
            keys.add(it.next());
        }
    }
    /**
     * Retrieves the keys for this resource bundle.
     */
    public Enumeration getKeys()
    {
        // Copy the key set, since the map's key set view does not support additions.
        Set keys = new HashSet(_map.keySet());
        // parent is the field inherited from ResourceBundle. Collecting into a Set removes keys
        // that appear in both bundles.
        if (parent != null) 
        {
            if (parent instanceof DefaultResourceBundle) ((DefaultResourceBundle)parent).addKeys(keys);
            else
            {
                Enumeration pEnum = parent.getKeys();
                while (pEnum.hasMoreElements()) keys.add(pEnum.nextElement());
            }
        }
        return Collections.enumeration(keys);
    }
    /**
     * Finds the appropriate resource object.
     * @see java.util.ResourceBundle#handleGetObject
     */
    protected Object handleGetObject(String key)
    {
        // Returns the Resource wrapper, not the raw object. A null result for a missing key lets
        // ResourceBundle.getObject fall back to the parent or throw MissingResourceException.
        return _map.get(key);
    }
    public Object getResource(String key)
    {
        return handleGetObject(key);
    }

    /**
     * Retrieves the resources in this resource bundle.
     */
    protected Resource[] getContents()
    {
        // Returning null selects loadContents.
        return null;
    }
    
    /**
     * Loads the resources held in the public static fields of this class.
     * May be overridden to load the contents more efficiently.
     */
    protected void loadContents(Map map)
    {
        try
        {
            // Enumerate the fields of the derived class.
            Field fields[] = getClass().getFields();
            // getFields visits only public fields, including inherited ones. Values that are not
            // Resources are skipped.
            for (int i = 0; i < fields.length; i++)
            {
                try
                {
                    // Retrieve the value of the static member.
                    Field field = fields[i];
                    Object o = field.get(null);

                    // If the element of the resource bundle is really a resource.
                    if (o instanceof Resource)
                    {
                        Resource r = (Resource)o;
                        // If two fields share a key, the later field wins.
                        map.put(r.getKey(), r);
                    }
                }
                catch (IllegalArgumentException ex)
                {
                }
                catch (NullPointerException ex)
                {
                    // A public field that is not static has no value without an instance.
                }
                catch (IllegalAccessException ex)
                {
                }
            }
        }
        catch (Exception ex)
        {
            // Ignore.
        }
    }
}
