/*
 * Callback each listener registered with the mediator implements to receive broadcasts.
 */
package com.torvelin.fitjournal_ru.utilities;

public interface AppMediatorInterface
{
    void onAppMediatorNotification(Object aSender, Object aPayload, String aType);
}
