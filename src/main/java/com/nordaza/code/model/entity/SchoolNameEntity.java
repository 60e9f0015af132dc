/*
 * Holds a school record (id, name, type, first character) and can also act as a container: data
 * nests another instance, and A through Z are 26 lists of instances, one per letter. The only
 * behaviour is in the accessors. getSortKey exposes firstchar, and the setters replace fields one
 * at a time. The constructors either keep the empty-string defaults or take all four strings at
 * once.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

public class SchoolNameEntity extends BaseModel {
    public String id = "";
    public String name = "";
    public String type = "";
    public String firstchar = "";
    /**
     * Null until setData or a direct assignment fills it, so getData() can return null.
     */
    public SchoolNameEntity data = null;
    /**
     * Each letter list starts as null and has no getter or setter; the only access is through the
     * public fields.
     */
    public List<SchoolNameEntity> A = null;
    public List<SchoolNameEntity> B = null;
    public List<SchoolNameEntity> C = null;
    public List<SchoolNameEntity> D = null;
    public List<SchoolNameEntity> E = null;
    public List<SchoolNameEntity> F = null;
    public List<SchoolNameEntity> G = null;
    public List<SchoolNameEntity> H = null;
    public List<SchoolNameEntity> I = null;
    public List<SchoolNameEntity> J = null;
    public List<SchoolNameEntity> K = null;
    public List<SchoolNameEntity> L = null;
    public List<SchoolNameEntity> M = null;
    public List<SchoolNameEntity> N = null;
    public List<SchoolNameEntity> O = null;
    public List<SchoolNameEntity> P = null;
    public List<SchoolNameEntity> Q = null;
    public List<SchoolNameEntity> R = null;
    public List<SchoolNameEntity> S = null;
    public List<SchoolNameEntity> T = null;
    public List<SchoolNameEntity> U = null;
    public List<SchoolNameEntity> V = null;
    public List<SchoolNameEntity> W = null;
    public List<SchoolNameEntity> X = null;
    public List<SchoolNameEntity> Y = null;
    public List<SchoolNameEntity> Z = null;

    public SchoolNameEntity() {
    }

    /**
     * Stores the four arguments as given, so passing null replaces the empty-string defaults with
     * null.
     */
    public SchoolNameEntity(String id, String name, String type, String firstchar) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.firstchar = firstchar;
    }

    /**
     * Returns firstchar unchanged, so the key is an empty string unless a first character was set.
     */
    public String getSortKey(){
        return firstchar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirstchar() {
        return firstchar;
    }

    public void setFirstchar(String firstchar) {
        this.firstchar = firstchar;
    }

    public SchoolNameEntity getData() {
        return data;
    }

    public void setData(SchoolNameEntity data) {
        this.data = data;
    }
}
