/*
 * Realm-persisted Organitzador record keyed by IdOrganitzador, the same int that Calendari,
 * CronoPilot and Dispositiu carry as a plain field. The accessors only read and write fields.
 * Several values such as Actiu, Seleccionat and Any are kept as strings, and this type neither
 * parses nor checks them.
 */
package com.dalretia.cronometratge.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Organitzador extends RealmObject {


    /**
     * Primary key, so only one stored Organitzador can exist for each IdOrganitzador value.
     */
    @PrimaryKey
    private int IdOrganitzador;
    private String Nom;
    private String Actiu;
    private String Password;
    private String Seleccionat;
    private String Any;
    private String TempsZona;
    /**
     * TempsZonaExra is a String, while TempsPuntsExtra below is an int; the setters take exactly
     * these types with no conversion.
     */
    private String TempsZonaExra;
    private int TempsPuntsExtra;
    private String ColorsPuntsZona;
    private int OpcioManual;


    /**
     * Public no-argument constructor that Realm needs to create instances; fields start as 0 or
     * null.
     */
    public Organitzador(){
    }


    public int getIdOrganitzador() {
        return IdOrganitzador;
    }

    public void setIdOrganitzador(int idOrganitzador) {
        IdOrganitzador = idOrganitzador;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getActiu() {
        return Actiu;
    }

    public void setActiu(String actiu) {
        Actiu = actiu;
    }

    public String getSeleccionat() {
        return Seleccionat;
    }

    public void setSeleccionat(String seleccionat) {
        Seleccionat = seleccionat;
    }

    public String getAny() {
        return Any;
    }

    public void setAny(String any) {
        Any = any;
    }

    public String getTempsZona() {
        return TempsZona;
    }

    public void setTempsZona(String tempsZona) {
        TempsZona = tempsZona;
    }

    public String getTempsZonaExra() {
        return TempsZonaExra;
    }

    public void setTempsZonaExra(String tempsZonaExra) {
        TempsZonaExra = tempsZonaExra;
    }

    public int getTempsPuntsExtra() {
        return TempsPuntsExtra;
    }

    public void setTempsPuntsExtra(int tempsPuntsExtra) {
        TempsPuntsExtra = tempsPuntsExtra;
    }

    public String getColorsPuntsZona() {
        return ColorsPuntsZona;
    }

    public void setColorsPuntsZona(String colorsPuntsZona) {
        ColorsPuntsZona = colorsPuntsZona;
    }

    public int getOpcioManual() {
        return OpcioManual;
    }

    public void setOpcioManual(int opcioManual) {
        OpcioManual = opcioManual;
    }
}
