package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * This class provides the Reflection functionality to the Entity system
 * It provides generic methods to find the class to which a setter or getter is going to send data
 */
public class DBIOEntityReflector
{
    private static SystemLog log = SystemManager.getLog(DBIOEntityReflector.class.getName());

    //encapsulate all reflection stuff here.
    private Hashtable _methods = new Hashtable();
    private Class _targetClass = null;


    /**
     * Constructor of reflector, for the type of class passed in
     *
     * @param targetClass
     */
    public DBIOEntityReflector(Class targetClass)
    {
        // A null class leaves the method table empty and the target class null, so every later
        // lookup fails with "method not found" instead of a NullPointerException.
        if (targetClass == null)
        {
            return;
        }
        else
        {
            _methods = new Hashtable();

            // getMethods returns only public methods, inherited ones included, so non-public
            // accessors are never found. Object's public getClass is included too.
            Method[] methodArray = targetClass.getMethods();

            for (int i = 0; i < methodArray.length; i++)
            {
                Method method = methodArray[i];
                // Keys are exact method names, so lookups are case sensitive: field "Name" matches
                // getName, but "name" does not. Overloads share a key, so the one listed last
                // replaces the others.
                if (method.getName().startsWith("get") || (method.getName().startsWith("set")))
                {
                    _methods.put(method.getName(), method);
                }
            }
            _targetClass = targetClass;
        }
    }

    /**
     * Returns the class for which this reflector was built
     */
    public Class getTargetClass()
    {
        return _targetClass;
    }

    /**
     * Returns the number of setter/getter methods found
     */
    public int getNumberofMethods()
    {
        return _methods.size();
    }

    /**
     * This funtion gets the class of a setter. This
     * comes directly from the class being built, and is the Java Type
     *
     * @param fieldName
     */
    public Class getSetterClass(String fieldName) throws DBIOEntityException
    {
        Method method = (Method) _methods.get("set" + fieldName);
        if (method == null)
        {
            log.error("DBIOEntityReflector.getSetterClass(): method NOT found= set" + fieldName);
            throw new DBIOEntityException("system.dbio.setmethodnotfound(set" + fieldName + ")");
        }

        Class[] classArray = method.getParameterTypes();

        // The setter is taken to have one argument, and its first parameter type is reported as
        // the field's type.
        Class c = classArray[0];

        return c;
    }

    /**
     * This funtion gets the class of a getter. This
     * comes directly from the class being built, and is the Java Type
     *
     * @param fieldName
     */
    public Class getGetterClass(String fieldName) throws DBIOEntityException
    {
        Method method = (Method) _methods.get("get" + fieldName);
        if (method == null)
        {
            log.error("DBIOEntityReflector.getGetterClass: method not found: set" + fieldName);
            throw new DBIOEntityException("system.dbio.fieldnotfound(" + fieldName + ")");
        }

        Class c = method.getReturnType();

        return c;
    }


    /**
     * Grabs the value of a field from an entity via reflection.
     *
     * @param fieldname
     * @param obj
     * @throws DBIOEntityException
     * @throws DBIOEntityFieldNotFoundException
     *
     */
    public Object getFieldValue(String fieldname, Object obj) throws DBIOEntityException,
                                                                     DBIOEntityFieldNotFoundException
    {
        log.debug("DBIO:getFieldValue - " + fieldname);

        if (obj == null)
        {
            log.error("DBIOEntityReflector.getFieldValue: field object is null");
            throw new DBIOEntityException("system.dbio.getfieldvalueobjectnull");
        }

        Method method = (Method) _methods.get("get" + fieldname);
        if (method == null)
        {
            log.error("DBIOEntityReflector.getFieldValue: method not found: get" + fieldname);
            throw new DBIOEntityFieldNotFoundException("system.dbio.fieldnotfound(" + fieldname + ")");
        }

        Object fieldValue = null;

        try
        {
            // The getter is called with no arguments. One that needs parameters makes invoke
            // throw, which is reported as invokeerror.
            Object[] objArray = new Object[0];
            fieldValue = method.invoke(obj, objArray);
        }
        catch (Exception e)
        {
            // Every failure, including an exception thrown inside the getter, becomes a
            // DBIOEntityException. The original is only printed and logged.
            e.printStackTrace();
            log.error("DBIOEntityReflector.getFieldValue: invoke exception: " + e.getMessage());
            throw new DBIOEntityException("system.dbio.invokeerror");
        }

        return fieldValue;
    }

    /**
     * Set the value of a field in an entity via reflection
     *
     * @param fieldname
     * @param fieldvalue
     * @param target
     * @throws DBIOEntityException
     * @throws DBIOEntityFieldNotFoundException
     *
     */
    public void setFieldValue(String fieldname, Object fieldvalue,
                              Object target) throws DBIOEntityException,
                                                    DBIOEntityFieldNotFoundException
    {
        // This is checked before the target, so a null value returns quietly even when the target
        // is null. The setter is never called with null, and the entity keeps its current value.
        if (fieldvalue == null)
        {
            return; //we don't set null values.
        }
        if (target == null)
        {
            log.error("DBIOEntityReflector.setfieldValue: object is null");
            throw new DBIOEntityException("system.dbio.setfieldvalueobjectnull");
        }

        Method method = (Method) _methods.get("set" + fieldname);
        if (method == null)
        {
            log.error("DBIOEntityReflector.setFieldValue: method not found: get" +
                      fieldname);
            throw new DBIOEntityFieldNotFoundException("system.dbio.fieldnotfound");
        }

        try
        {
            // invoke unboxes and widens primitives, but it does no other conversion. For example,
            // the String "5" passed to setX(int) gives IllegalArgumentException.
            Object[] objArray = new Object[1];
            objArray[0] = fieldvalue;
            method.invoke(target, objArray);

        }
        catch (IllegalArgumentException eArg)
        {
            // fieldvalue is known to be non-null here, so getClass cannot throw.
            log.error("Illegal Argument exception in " + method.getName() +
                      " with argument " + fieldvalue + " type " +
                      fieldvalue.getClass().getName());
            throw new DBIOEntityException("system.dbio.invokeerror");
        }
        catch (Exception e)
        {
            log.error("Illegal Argument exception in " + method.getName() +
                      " with argument " + fieldvalue + " type " +
                      fieldvalue.getClass().getName());
            e.printStackTrace();
            throw new DBIOEntityException("system.dbio.invokeerror");
        }

        return;
    }
}
