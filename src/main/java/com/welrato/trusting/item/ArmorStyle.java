/*
 * Enumerates armor looks, each with a lowercase texture prefix that getVoxelTexturePath joins with
 * a slot name; for example, BASTION with "chest" gives
 * textures/models/armor/bastion_voxel_chest.png.
 */
package com.welrato.trusting.item;

public enum ArmorStyle {
    CINDERFORGED("cinderforged"),
    TIDEWEAVE("tideweave"),
    BASTION("bastion"),
    GALECLOTH("galecloth"),
    AWAKENED_REGALIA("awakened_regalia"),
    STONE("stone");

    private final String texturePrefix;

    ArmorStyle(String texturePrefix) {
        this.texturePrefix = texturePrefix;
    }

    public String getTexturePrefix() {
        return texturePrefix;
    }

    public String getVoxelTexturePath(String slotName) {
        return "textures/models/armor/" + texturePrefix + "_voxel_" + slotName + ".png";
    }
}
