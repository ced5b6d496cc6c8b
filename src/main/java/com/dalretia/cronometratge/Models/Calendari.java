/*
 * Holds one Calendari record as a Realm-persisted object, with plain getters and setters over ints
 * and strings. Nothing is validated or converted, so DataCursa and Temps_Maxim stay as whatever
 * text was stored. Records are keyed by IdCursa, and CronoPilot and Dispositiu carry an int field
 * of the same name rather than a Realm link to this type.
 */
package com.dalretia.cronometratge.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Calendari extends RealmObject{


    /**
     * Realm primary key, so each stored Calendari needs a distinct IdCursa. Saving a second object
     * with an existing value either fails or replaces the first, depending on which Realm insert
     * call is used.
     */
    @PrimaryKey
    private int IdCursa;
    private int IdOrganitzador;
    private int CursaOberta;
    private String Descripcio;
    private String DataCursa;
    private String MotoClub;
    private String CH1;
    private String CH2;
    private String Temps_Maxim;
    private int NVoltes;
    private int NControlPas;

    /**
     * Realm needs this public no-argument constructor to build instances; fields start at 0 or
     * null until the setters run.
     */
    public Calendari(){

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

    public int getCursaOberta() {
        return CursaOberta;
    }

    public void setCursaOberta(int cursaOberta) {
        CursaOberta = cursaOberta;
    }

    public String getDescripcio() {
        return Descripcio;
    }

    public void setDescripcio(String descripcio) {
        Descripcio = descripcio;
    }

    public String getDataCursa() {
        return DataCursa;
    }

    public void setDataCursa(String dataCursa) {
        DataCursa = dataCursa;
    }

    public String getMotoClub() {
        return MotoClub;
    }

    public void setMotoClub(String motoClub) {
        MotoClub = motoClub;
    }

    public String getCH1() {
        return CH1;
    }

    public void setCH1(String CH1) {
        this.CH1 = CH1;
    }

    public String getCH2() {
        return CH2;
    }

    public void setCH2(String CH2) {
        this.CH2 = CH2;
    }

    public String getTemps_Maxim() {
        return Temps_Maxim;
    }

    public void setTemps_Maxim(String temps_Maxim) {
        Temps_Maxim = temps_Maxim;
    }

    public int getNVoltes() {
        return NVoltes;
    }

    public void setNVoltes(int NVoltes) {
        this.NVoltes = NVoltes;
    }

    public int getNControlPas() {
        return NControlPas;
    }

    public void setNControlPas(int NControlPas) {
        this.NControlPas = NControlPas;
    }
}
