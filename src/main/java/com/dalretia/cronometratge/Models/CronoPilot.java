/*
 * Realm-persisted record keyed by idCronoPilot, holding the ids, DNI, NFCuuid, UUID, tempsTotal
 * and crono values that CronoAPI copies field by field. The synched flag lives only here and is
 * not part of that copy.
 */
package com.dalretia.cronometratge.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CronoPilot extends RealmObject {


    /**
     * Primary key, so each stored CronoPilot needs its own idCronoPilot; this type never assigns
     * one, so it must be set before saving.
     */
    @PrimaryKey
    private int idCronoPilot;

    private int IdCursa;

    private String DNI;

    private String NFCuuid;

    private String UUID;

    private String tempsTotal;

    private int idOrganitzador;

    private int crono;

    /**
     * Boxed Boolean, so it reads null until setSynched is called, which is distinct from false;
     * unboxing it in a condition while it is null throws NullPointerException.
     */
    private Boolean synched;

    public CronoPilot() {

    }

    public int getIdCronoPilot() {
        return idCronoPilot;
    }

    public void setIdCronoPilot(int idCronoPilot) {
        this.idCronoPilot = idCronoPilot;
    }

    public int getIdCursa() {
        return IdCursa;
    }

    public void setIdCursa(int idCursa) {
        IdCursa = idCursa;
    }

    public String getDNI() {
        return DNI;
    }

    public void setDNI(String DNI) {
        this.DNI = DNI;
    }

    public String getNFCuuid() {
        return NFCuuid;
    }

    public void setNFCuuid(String NFCuuid) {
        this.NFCuuid = NFCuuid;
    }

    public int getIdOrganitzador() {
        return idOrganitzador;
    }

    public void setIdOrganitzador(int idOrganitzador) {
        this.idOrganitzador = idOrganitzador;
    }

    public String getTempsTotal() {
        return tempsTotal;
    }

    public void setTempsTotal(String tempsTotal) {
        this.tempsTotal = tempsTotal;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public Boolean getSynched() {
        return synched;
    }

    public void setSynched(Boolean synched) {
        this.synched = synched;
    }

    public int getCrono() {
        return crono;
    }

    public void setCrono(int crono) {
        this.crono = crono;
    }
}
