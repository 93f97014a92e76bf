package com.ti.uia.sessionmgr.view;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * A class that implements org.eclipse.core.runtime.IAdapterFactory for the
 * session manager view. It currently supplies no adapters.
 */
public class SmvAdapterFactory implements IAdapterFactory
{

    /**
     * Method: getAdapter.
     *
     * @param adaptableObject
     *            The object for which adaptation is being performed
     * @param adapterType
     *            The desired Class type to which this object is being adapted to
     *
     * @return Always null.
     */
    @Override
    public Object getAdapter (Object adaptableObject, Class adapterType)
    {
        // Returning null for every request tells the platform that no object is adaptable to
        // adapterType.
        return (null);
    }


    /**
     * Method: getAdapterList.
     *
     * @return Null.
     */
    @Override
    public Class [] getAdapterList ()
    {
        // Null is returned rather than an empty array.
        return (null);
    }
}
