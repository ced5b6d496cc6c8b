/*
 * Realm-persisted Pilot record keyed by Id, holding NomComplert, DNI, Dorsal_Asig and NFC_UID with
 * plain accessors and no checks.
 */
package com.dalretia.cronometratge.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Pilot extends RealmObject {


    /**
     * Primary key, so setId must be given a value that no other stored Pilot already uses.
     */
    @PrimaryKey
    private int Id;
    private String NomComplert;
    private String DNI;
    private int Dorsal_Asig;
    private String NFC_UID;


    /**
     * Realm needs this public no-argument constructor.
     */
    public Pilot(){

    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNomComplert() {
        return NomComplert;
    }

    public void setNomComplert(String nomComplert) {
        NomComplert = nomComplert;
    }

    public String getDNI() {
        return DNI;
    }

    public void setDNI(String DNI) {
        this.DNI = DNI;
    }

    public String getNFC_UID() {
        return NFC_UID;
    }

    public void setNFC_UID(String NFC_UID) {
        this.NFC_UID = NFC_UID;
    }

    public int getDorsal_Asig() {
        return Dorsal_Asig;
    }

    public void setDorsal_Asig(int dorsal_Asig) {
        Dorsal_Asig = dorsal_Asig;
    }


}
