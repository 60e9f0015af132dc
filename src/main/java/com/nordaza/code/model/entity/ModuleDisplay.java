package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

/**
 * Reply of picture/moduledisplay: data.display is the module's display flag.
 */
public class ModuleDisplay extends BaseModel {
    public String display = "";

    /**
     * display is read from data; the outer object is the envelope.
     */
    public ModuleDisplay data = null;

    public String getDisplay() {
        return display;
    }
}
