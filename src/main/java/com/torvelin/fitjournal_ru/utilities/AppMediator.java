/*
 * Keeps one static list of listeners shared by the whole app and calls each of them, in
 * registration order, with the same sender, payload and type on every notification.
 */
package com.torvelin.fitjournal_ru.utilities;

import java.util.ArrayList;
import java.util.List;

public class AppMediator
{
    protected static List<AppMediatorInterface> observers = new ArrayList<AppMediatorInterface>();
    
    public static void addObserver(AppMediatorInterface aObserver)
    {
        observers.add(aObserver);  
    }
    
    public static void removeObserver(Object aObserver)
    {
        // Removes only the first equal entry, so an object added twice stays registered once.
        int pos = observers.indexOf(aObserver);
        
        if(pos > -1)
        {
            observers.remove(pos);  
        }
    }
    
    public static void notifyObservers(Object aSender, Object aPayload, String aType)
    {
        for(int i=0;i<observers.size();i++)
        {
            observers.get(i).onAppMediatorNotification(aSender, aPayload, aType);
        }
    }
}
