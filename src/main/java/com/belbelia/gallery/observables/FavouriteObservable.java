/*
 * A process-wide Observable that announces favourite changes to registered observers.
 */
package com.belbelia.gallery.observables;

import java.util.Observable;

public class FavouriteObservable extends Observable {

    private static FavouriteObservable instance;
    private FavouriteObservable() {}

    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static FavouriteObservable getInstance() {
        if (instance == null) {
            instance = new FavouriteObservable();
        }
        return instance;
    }

    public void notifyFavourite() {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag;
        // observers receive a null argument.
        setChanged();
        notifyObservers();
    }
}
