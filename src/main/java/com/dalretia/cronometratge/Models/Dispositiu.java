/*
 * Plain object, not a RealmObject, holding the ids, Zona and UUID of one Dispositiu record. Its
 * only constructor takes all five values, so no instance is created empty.
 */
package com.dalretia.cronometratge.Models;

import io.realm.annotations.PrimaryKey;

public class Dispositiu {
    @PrimaryKey
    private int IdDispositiu;
    private int IdCursa;
    private int IdOrganitzador;
    private int Zona;
    private String UUID;

    /**
     * Assigns each argument to its matching field without checks; a null UUID is stored as null
     * and zero or negative ids are accepted.
     */
    public Dispositiu(int idDispositiu, int idCursa, int idOrganitzador, int zona, String UUID){
        this.IdDispositiu = idDispositiu;
        this.IdCursa = idCursa;
        this.IdOrganitzador = idOrganitzador;
        this.Zona = zona;
        this.UUID = UUID;
    }

    public int getIdDispositiu() {
        return IdDispositiu;
    }

    public void setIdDispositiu(int idDispositiu) {
        IdDispositiu = idDispositiu;
    }

    public int getIdCursa() {
        return IdCursa;
    }

    public void setIdCursa(int idCursa) {
        IdCursa = idCursa;
    }

    public int getIdOrganitzador() {
        return IdOrganitzador;
    }

    public void setIdOrganitzador(int idOrganitzador) {
        IdOrganitzador = idOrganitzador;
    }

    public int getZona() {
        return Zona;
    }

    public void setZona(int zona) {
        Zona = zona;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
