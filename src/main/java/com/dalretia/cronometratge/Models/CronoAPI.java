/*
 * Flat copy of a CronoPilot with lower-case and snake-case field names, filled in one step by the
 * constructor; SyncAPI collects a list of these. It does not extend RealmObject, so changing it
 * after construction leaves the source record as it was, though the String fields point to the
 * same objects.
 */
package com.dalretia.cronometratge.Models;

public class CronoAPI {
    private int idcursa;
    private int idorganitzador;
    private String dni;
    private String nfc_uid;
    private String tempstotal;
    private String uuid;
    private int crono;

    /**
     * Copies seven of CronoPilot's fields and leaves out idCronoPilot and synched; a null argument
     * throws NullPointerException at the first getter call.
     */
    public CronoAPI(CronoPilot crono){
        this.idcursa = crono.getIdCursa();
        this.idorganitzador = crono.getIdOrganitzador();
        this.dni = crono.getDNI();
        this.nfc_uid = crono.getNFCuuid();
        this.tempstotal = crono.getTempsTotal();
        this.uuid = crono.getUUID();
        this.crono = crono.getCrono();
    }


    public int getIdcursa() {
        return idcursa;
    }

    public void setIdcursa(int idcursa) {
        this.idcursa = idcursa;
    }

    public int getIdorganitzador() {
        return idorganitzador;
    }

    public void setIdorganitzador(int idorganitzador) {
        this.idorganitzador = idorganitzador;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getNfc_uid() {
        return nfc_uid;
    }

    public void setNfc_uid(String nfc_uid) {
        this.nfc_uid = nfc_uid;
    }

    public String getTempstotal() {
        return tempstotal;
    }

    public void setTempstotal(String tempstotal) {
        this.tempstotal = tempstotal;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getCrono() {
        return crono;
    }

    public void setCrono(int crono) {
        this.crono = crono;
    }
}
