/*
 * Holds the control unit, state variable and hierarchy event subscriptions plus a state interfaces
 * dictionary, all fixed at construction and read back through getters. The package-visible reg
 * field is never assigned in this class.
 */
package com.zalnoren.mprm.admin.impl.cup;

import java.util.Dictionary;

import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEventSubscription;

/**
 * Wraps all data supplied by application for event registration.
 */
public class Subscription {


    private CUEventSubscription cuSubscription;

    private SVEventSubscription svSubscription;

    private HEventSubscription hSubscription;

    /**
     * Raw Dictionary, so nothing here checks what it holds or whether it is null.
     */
    private Dictionary stateInterfaces;

    /**
     * Package-visible and not assigned by this class, so it stays null until same-package code
     * sets it.
     */
    EventRegistration reg;


    /**
     * Package-private constructor that stores the four references as given, with no null checks.
     */
    Subscription( CUEventSubscription cuSubscription,
                  SVEventSubscription svSubscription,
                  HEventSubscription hSubscription,
                  Dictionary stateInterfaces
    ){
        this.cuSubscription = cuSubscription;
        this.svSubscription = svSubscription;
        this.hSubscription  = hSubscription;

        this.stateInterfaces = stateInterfaces;
    }

    public CUEventSubscription getCuSubscription(){ return cuSubscription;}

    public HEventSubscription getHSubscription(){ return hSubscription;}

    public SVEventSubscription getSvSubscription(){ return svSubscription;}

    public Dictionary getStateInterfaces(){ return stateInterfaces;}



}
