/*
 * Builds the box geometry of six armor styles in four slots by appending textured cubes to
 * CubeListBuilder instances the caller supplies, one builder per body part, and hands out the
 * texture tables and texture size those cubes depend on. A caller passes a style, a slot and all
 * six builders to build, which picks one of 24 private methods. Each of those methods appends its
 * cubes through box and leaves the builders of parts its slot does not cover untouched. The class
 * keeps no state between calls. The texture offsets written inline in the style methods repeat the
 * numbers stored in UV_RECTS, so the two must be changed together to stay in agreement.
 */
package com.welrato.trusting.client.model;

import com.welrato.trusting.item.ArmorStyle;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cube geometry for the elemental armor styles.
 */
@OnlyIn(Dist.CLIENT)
public final class ElementalArmorGeometry {

    /** UV rectangles per part: {@code {style, slot, u, v, width, height}}. */
    private static final int[][] UV_RECTS = {
        /* 0 */ {0, 0, 0, 0, 32, 16},
        /* 1 */ {0, 0, 37, 17, 18, 3},
        /* 2 */ {0, 0, 19, 23, 10, 3},
        /* 3 */ {0, 0, 0, 23, 18, 3},
        /* 4 */ {0, 0, 18, 17, 18, 4},
        /* 5 */ {0, 0, 33, 0, 12, 8},
        /* 6 */ {0, 0, 0, 17, 8, 5},
        /* 7 */ {0, 0, 46, 0, 12, 8},
        /* 8 */ {0, 0, 9, 17, 8, 5},
        /* 9 */ {0, 1, 0, 0, 24, 16},
        /* 10 */ {0, 1, 29, 44, 18, 6},
        /* 11 */ {0, 1, 57, 44, 6, 3},
        /* 12 */ {0, 1, 0, 44, 28, 6},
        /* 13 */ {0, 1, 0, 17, 18, 9},
        /* 14 */ {0, 1, 0, 51, 6, 3},
        /* 15 */ {0, 1, 25, 0, 16, 16},
        /* 16 */ {0, 1, 0, 27, 18, 8},
        /* 17 */ {0, 1, 19, 17, 22, 8},
        /* 18 */ {0, 1, 21, 36, 16, 7},
        /* 19 */ {0, 1, 38, 27, 20, 7},
        /* 20 */ {0, 1, 55, 36, 8, 5},
        /* 21 */ {0, 1, 42, 0, 16, 16},
        /* 22 */ {0, 1, 19, 27, 18, 8},
        /* 23 */ {0, 1, 42, 17, 22, 8},
        /* 24 */ {0, 1, 38, 36, 16, 7},
        /* 25 */ {0, 1, 0, 36, 20, 7},
        /* 26 */ {0, 1, 48, 44, 8, 5},
        /* 27 */ {0, 2, 34, 0, 24, 6},
        /* 28 */ {0, 2, 0, 13, 32, 10},
        /* 29 */ {0, 2, 33, 13, 10, 4},
        /* 30 */ {0, 2, 55, 13, 6, 2},
        /* 31 */ {0, 2, 0, 0, 16, 12},
        /* 32 */ {0, 2, 44, 13, 10, 3},
        /* 33 */ {0, 2, 17, 0, 16, 12},
        /* 34 */ {0, 2, 0, 24, 10, 3},
        /* 35 */ {0, 3, 0, 0, 16, 10},
        /* 36 */ {0, 3, 34, 0, 20, 8},
        /* 37 */ {0, 3, 21, 11, 18, 7},
        /* 38 */ {0, 3, 0, 20, 10, 3},
        /* 39 */ {0, 3, 22, 20, 10, 2},
        /* 40 */ {0, 3, 33, 20, 10, 2},
        /* 41 */ {0, 3, 17, 0, 16, 10},
        /* 42 */ {0, 3, 0, 11, 20, 8},
        /* 43 */ {0, 3, 40, 11, 18, 7},
        /* 44 */ {0, 3, 11, 20, 10, 3},
        /* 45 */ {0, 3, 44, 20, 10, 2},
        /* 46 */ {0, 3, 0, 24, 10, 2},
        /* 47 */ {1, 0, 0, 0, 32, 16},
        /* 48 */ {1, 0, 0, 26, 18, 3},
        /* 49 */ {1, 0, 50, 17, 10, 3},
        /* 50 */ {1, 0, 19, 26, 18, 3},
        /* 51 */ {1, 0, 31, 17, 18, 4},
        /* 52 */ {1, 0, 52, 0, 12, 8},
        /* 53 */ {1, 0, 13, 17, 8, 5},
        /* 54 */ {1, 0, 0, 17, 12, 8},
        /* 55 */ {1, 0, 22, 17, 8, 5},
        /* 56 */ {1, 0, 33, 0, 18, 9},
        /* 57 */ {1, 1, 0, 0, 24, 16},
        /* 58 */ {1, 1, 29, 44, 18, 6},
        /* 59 */ {1, 1, 55, 36, 6, 3},
        /* 60 */ {1, 1, 0, 44, 28, 6},
        /* 61 */ {1, 1, 0, 17, 18, 9},
        /* 62 */ {1, 1, 59, 0, 4, 5},
        /* 63 */ {1, 1, 59, 27, 4, 5},
        /* 64 */ {1, 1, 25, 0, 16, 16},
        /* 65 */ {1, 1, 0, 27, 18, 8},
        /* 66 */ {1, 1, 19, 17, 22, 8},
        /* 67 */ {1, 1, 21, 36, 16, 7},
        /* 68 */ {1, 1, 38, 27, 20, 7},
        /* 69 */ {1, 1, 42, 0, 16, 16},
        /* 70 */ {1, 1, 19, 27, 18, 8},
        /* 71 */ {1, 1, 42, 17, 22, 8},
        /* 72 */ {1, 1, 38, 36, 16, 7},
        /* 73 */ {1, 1, 0, 36, 20, 7},
        /* 74 */ {1, 2, 34, 0, 24, 6},
        /* 75 */ {1, 2, 0, 13, 32, 10},
        /* 76 */ {1, 2, 33, 13, 10, 4},
        /* 77 */ {1, 2, 55, 13, 6, 2},
        /* 78 */ {1, 2, 0, 0, 16, 12},
        /* 79 */ {1, 2, 44, 13, 10, 3},
        /* 80 */ {1, 2, 17, 0, 16, 12},
        /* 81 */ {1, 2, 0, 24, 10, 3},
        /* 82 */ {1, 3, 0, 0, 16, 10},
        /* 83 */ {1, 3, 34, 0, 20, 8},
        /* 84 */ {1, 3, 21, 11, 18, 7},
        /* 85 */ {1, 3, 0, 20, 10, 3},
        /* 86 */ {1, 3, 22, 20, 10, 2},
        /* 87 */ {1, 3, 17, 0, 16, 10},
        /* 88 */ {1, 3, 0, 11, 20, 8},
        /* 89 */ {1, 3, 40, 11, 18, 7},
        /* 90 */ {1, 3, 11, 20, 10, 3},
        /* 91 */ {1, 3, 33, 20, 10, 2},
        /* 92 */ {2, 0, 0, 0, 32, 16},
        /* 93 */ {2, 0, 19, 29, 18, 3},
        /* 94 */ {2, 0, 0, 34, 10, 3},
        /* 95 */ {2, 0, 38, 29, 18, 3},
        /* 96 */ {2, 0, 0, 29, 18, 4},
        /* 97 */ {2, 0, 33, 0, 12, 8},
        /* 98 */ {2, 0, 41, 17, 8, 5},
        /* 99 */ {2, 0, 46, 0, 12, 8},
        /* 100 */ {2, 0, 50, 17, 8, 5},
        /* 101 */ {2, 0, 0, 17, 40, 11},
        /* 102 */ {2, 1, 0, 0, 24, 16},
        /* 103 */ {2, 1, 0, 52, 18, 6},
        /* 104 */ {2, 1, 55, 36, 6, 3},
        /* 105 */ {2, 1, 26, 44, 28, 6},
        /* 106 */ {2, 1, 0, 17, 18, 9},
        /* 107 */ {2, 1, 19, 52, 10, 3},
        /* 108 */ {2, 1, 25, 0, 16, 16},
        /* 109 */ {2, 1, 0, 27, 18, 8},
        /* 110 */ {2, 1, 19, 17, 22, 8},
        /* 111 */ {2, 1, 21, 36, 16, 7},
        /* 112 */ {2, 1, 38, 27, 20, 7},
        /* 113 */ {2, 1, 0, 44, 12, 7},
        /* 114 */ {2, 1, 42, 0, 16, 16},
        /* 115 */ {2, 1, 19, 27, 18, 8},
        /* 116 */ {2, 1, 42, 17, 22, 8},
        /* 117 */ {2, 1, 38, 36, 16, 7},
        /* 118 */ {2, 1, 0, 36, 20, 7},
        /* 119 */ {2, 1, 13, 44, 12, 7},
        /* 120 */ {2, 2, 34, 0, 24, 6},
        /* 121 */ {2, 2, 0, 13, 32, 10},
        /* 122 */ {2, 2, 33, 13, 10, 4},
        /* 123 */ {2, 2, 55, 13, 6, 2},
        /* 124 */ {2, 2, 0, 0, 16, 12},
        /* 125 */ {2, 2, 44, 13, 10, 3},
        /* 126 */ {2, 2, 17, 0, 16, 12},
        /* 127 */ {2, 2, 0, 24, 10, 3},
        /* 128 */ {2, 3, 0, 0, 16, 10},
        /* 129 */ {2, 3, 34, 0, 20, 8},
        /* 130 */ {2, 3, 21, 11, 18, 7},
        /* 131 */ {2, 3, 0, 20, 10, 3},
        /* 132 */ {2, 3, 22, 20, 10, 2},
        /* 133 */ {2, 3, 17, 0, 16, 10},
        /* 134 */ {2, 3, 0, 11, 20, 8},
        /* 135 */ {2, 3, 40, 11, 18, 7},
        /* 136 */ {2, 3, 11, 20, 10, 3},
        /* 137 */ {2, 3, 33, 20, 10, 2},
        /* 138 */ {3, 0, 0, 0, 32, 16},
        /* 139 */ {3, 0, 19, 24, 18, 3},
        /* 140 */ {3, 0, 48, 17, 10, 3},
        /* 141 */ {3, 0, 38, 24, 18, 3},
        /* 142 */ {3, 0, 0, 24, 18, 4},
        /* 143 */ {3, 0, 33, 0, 12, 8},
        /* 144 */ {3, 0, 30, 17, 8, 5},
        /* 145 */ {3, 0, 46, 0, 12, 8},
        /* 146 */ {3, 0, 39, 17, 8, 5},
        /* 147 */ {3, 0, 0, 17, 14, 6},
        /* 148 */ {3, 0, 15, 17, 14, 6},
        /* 149 */ {3, 1, 0, 0, 24, 16},
        /* 150 */ {3, 1, 29, 44, 18, 6},
        /* 151 */ {3, 1, 55, 36, 6, 3},
        /* 152 */ {3, 1, 0, 44, 28, 6},
        /* 153 */ {3, 1, 0, 17, 18, 9},
        /* 154 */ {3, 1, 25, 0, 16, 16},
        /* 155 */ {3, 1, 0, 27, 18, 8},
        /* 156 */ {3, 1, 19, 17, 22, 8},
        /* 157 */ {3, 1, 21, 36, 16, 7},
        /* 158 */ {3, 1, 38, 27, 20, 7},
        /* 159 */ {3, 1, 42, 0, 16, 16},
        /* 160 */ {3, 1, 19, 27, 18, 8},
        /* 161 */ {3, 1, 42, 17, 22, 8},
        /* 162 */ {3, 1, 38, 36, 16, 7},
        /* 163 */ {3, 1, 0, 36, 20, 7},
        /* 164 */ {3, 2, 34, 0, 24, 6},
        /* 165 */ {3, 2, 0, 13, 32, 10},
        /* 166 */ {3, 2, 33, 13, 10, 4},
        /* 167 */ {3, 2, 55, 13, 6, 2},
        /* 168 */ {3, 2, 11, 24, 14, 2},
        /* 169 */ {3, 2, 0, 0, 16, 12},
        /* 170 */ {3, 2, 44, 13, 10, 3},
        /* 171 */ {3, 2, 26, 24, 10, 2},
        /* 172 */ {3, 2, 17, 0, 16, 12},
        /* 173 */ {3, 2, 0, 24, 10, 3},
        /* 174 */ {3, 2, 37, 24, 10, 2},
        /* 175 */ {3, 3, 0, 0, 16, 10},
        /* 176 */ {3, 3, 34, 0, 20, 8},
        /* 177 */ {3, 3, 21, 11, 18, 7},
        /* 178 */ {3, 3, 0, 20, 10, 3},
        /* 179 */ {3, 3, 22, 20, 10, 2},
        /* 180 */ {3, 3, 17, 0, 16, 10},
        /* 181 */ {3, 3, 0, 11, 20, 8},
        /* 182 */ {3, 3, 40, 11, 18, 7},
        /* 183 */ {3, 3, 11, 20, 10, 3},
        /* 184 */ {3, 3, 33, 20, 10, 2},
        /* 185 */ {4, 0, 0, 0, 32, 16},
        /* 186 */ {4, 0, 37, 17, 18, 3},
        /* 187 */ {4, 0, 19, 23, 10, 3},
        /* 188 */ {4, 0, 0, 23, 18, 3},
        /* 189 */ {4, 0, 18, 17, 18, 4},
        /* 190 */ {4, 0, 33, 0, 12, 8},
        /* 191 */ {4, 0, 0, 17, 8, 5},
        /* 192 */ {4, 0, 46, 0, 12, 8},
        /* 193 */ {4, 0, 9, 17, 8, 5},
        /* 194 */ {4, 1, 0, 0, 24, 16},
        /* 195 */ {4, 1, 29, 44, 18, 6},
        /* 196 */ {4, 1, 57, 44, 6, 3},
        /* 197 */ {4, 1, 0, 44, 28, 6},
        /* 198 */ {4, 1, 0, 17, 18, 9},
        /* 199 */ {4, 1, 25, 0, 16, 16},
        /* 200 */ {4, 1, 0, 27, 18, 8},
        /* 201 */ {4, 1, 19, 17, 22, 8},
        /* 202 */ {4, 1, 21, 36, 16, 7},
        /* 203 */ {4, 1, 38, 27, 20, 7},
        /* 204 */ {4, 1, 55, 36, 8, 5},
        /* 205 */ {4, 1, 42, 0, 16, 16},
        /* 206 */ {4, 1, 19, 27, 18, 8},
        /* 207 */ {4, 1, 42, 17, 22, 8},
        /* 208 */ {4, 1, 38, 36, 16, 7},
        /* 209 */ {4, 1, 0, 36, 20, 7},
        /* 210 */ {4, 1, 48, 44, 8, 5},
        /* 211 */ {4, 2, 34, 0, 24, 6},
        /* 212 */ {4, 2, 0, 13, 32, 10},
        /* 213 */ {4, 2, 33, 13, 10, 4},
        /* 214 */ {4, 2, 55, 13, 6, 2},
        /* 215 */ {4, 2, 11, 24, 14, 2},
        /* 216 */ {4, 2, 0, 0, 16, 12},
        /* 217 */ {4, 2, 44, 13, 10, 3},
        /* 218 */ {4, 2, 26, 24, 10, 2},
        /* 219 */ {4, 2, 17, 0, 16, 12},
        /* 220 */ {4, 2, 0, 24, 10, 3},
        /* 221 */ {4, 2, 37, 24, 10, 2},
        /* 222 */ {4, 3, 0, 0, 16, 10},
        /* 223 */ {4, 3, 34, 0, 20, 8},
        /* 224 */ {4, 3, 21, 11, 18, 7},
        /* 225 */ {4, 3, 0, 20, 10, 3},
        /* 226 */ {4, 3, 22, 20, 10, 2},
        /* 227 */ {4, 3, 17, 0, 16, 10},
        /* 228 */ {4, 3, 0, 11, 20, 8},
        /* 229 */ {4, 3, 40, 11, 18, 7},
        /* 230 */ {4, 3, 11, 20, 10, 3},
        /* 231 */ {4, 3, 33, 20, 10, 2},
        /* 232 */ {5, 0, 0, 0, 32, 16},
        /* 233 */ {5, 0, 19, 29, 18, 3},
        /* 234 */ {5, 0, 0, 34, 10, 3},
        /* 235 */ {5, 0, 38, 29, 18, 3},
        /* 236 */ {5, 0, 0, 29, 18, 4},
        /* 237 */ {5, 0, 33, 0, 12, 8},
        /* 238 */ {5, 0, 41, 17, 8, 5},
        /* 239 */ {5, 0, 46, 0, 12, 8},
        /* 240 */ {5, 0, 50, 17, 8, 5},
        /* 241 */ {5, 0, 0, 17, 40, 11},
        /* 242 */ {5, 1, 0, 0, 24, 16},
        /* 243 */ {5, 1, 0, 52, 18, 6},
        /* 244 */ {5, 1, 55, 36, 6, 3},
        /* 245 */ {5, 1, 26, 44, 28, 6},
        /* 246 */ {5, 1, 0, 17, 18, 9},
        /* 247 */ {5, 1, 19, 52, 10, 3},
        /* 248 */ {5, 1, 25, 0, 16, 16},
        /* 249 */ {5, 1, 0, 27, 18, 8},
        /* 250 */ {5, 1, 19, 17, 22, 8},
        /* 251 */ {5, 1, 21, 36, 16, 7},
        /* 252 */ {5, 1, 38, 27, 20, 7},
        /* 253 */ {5, 1, 0, 44, 12, 7},
        /* 254 */ {5, 1, 42, 0, 16, 16},
        /* 255 */ {5, 1, 19, 27, 18, 8},
        /* 256 */ {5, 1, 42, 17, 22, 8},
        /* 257 */ {5, 1, 38, 36, 16, 7},
        /* 258 */ {5, 1, 0, 36, 20, 7},
        /* 259 */ {5, 1, 13, 44, 12, 7},
        /* 260 */ {5, 2, 34, 0, 24, 6},
        /* 261 */ {5, 2, 0, 13, 32, 10},
        /* 262 */ {5, 2, 33, 13, 10, 4},
        /* 263 */ {5, 2, 55, 13, 6, 2},
        /* 264 */ {5, 2, 0, 0, 16, 12},
        /* 265 */ {5, 2, 44, 13, 10, 3},
        /* 266 */ {5, 2, 17, 0, 16, 12},
        /* 267 */ {5, 2, 0, 24, 10, 3},
        /* 268 */ {5, 3, 0, 0, 16, 10},
        /* 269 */ {5, 3, 34, 0, 20, 8},
        /* 270 */ {5, 3, 21, 11, 18, 7},
        /* 271 */ {5, 3, 0, 20, 10, 3},
        /* 272 */ {5, 3, 22, 20, 10, 2},
        /* 273 */ {5, 3, 17, 0, 16, 10},
        /* 274 */ {5, 3, 0, 11, 20, 8},
        /* 275 */ {5, 3, 40, 11, 18, 7},
        /* 276 */ {5, 3, 11, 20, 10, 3},
        /* 277 */ {5, 3, 33, 20, 10, 2}
    };

    /**
     * Six rows of seven numbers, handed out unchanged by helmetFaces. The first column runs 0 to
     * 5, like the style column of UV_RECTS, and every row repeats the same six values after it. No
     * code in this class reads the table besides that accessor.
     */
    private static final int[][] HELMET_FACES = {
        {0, 8, 8, 8, 8, 24, 8},
        {1, 8, 8, 8, 8, 24, 8},
        {2, 8, 8, 8, 8, 24, 8},
        {3, 8, 8, 8, 8, 24, 8},
        {4, 8, 8, 8, 8, 24, 8},
        {5, 8, 8, 8, 8, 24, 8}
    };

    /**
     * Returns the static table itself, not a copy, so a write into a row is seen by every later
     * caller. Each row is style, slot, texture u, texture v, and the width and height of the
     * texture area one box unwraps to. Width is 2 × (dx + dz) and height is dz + dy of the
     * matching box call. Row 1, for example, is the brow in cinderforgedHelmet: an 8 × 2 × 1 box
     * at offset 37,17, so width 2 × (8 + 1) = 18 and height 1 + 2 = 3.
     */
    public static int[][] uvRects() {
        // Rows are grouped by style, then by slot, and follow the order of the matching method's
        // box calls: rows 0 to 8 are the nine boxes of cinderforgedHelmet, and rows 47 to 56 are
        // the ten of tideweaveHelmet. Style numbers 0 to 5 follow the order of the cases in build,
        // and slot numbers 0 to 3 follow SlotView. That is why styles 0 and 4, and styles 2 and 5,
        // hold identical helmet rows.
        return UV_RECTS;
    }

    /**
     * Returns the HELMET_FACES array itself, so every caller shares the same rows.
     */
    public static int[][] helmetFaces() {
        return HELMET_FACES;
    }

    /** Width and height of the armor texture in pixels. */
    public static int textureSize() {
        // The offsets in UV_RECTS are laid out inside this square. Row 62, for example, starts at
        // u 59 with width 4 and so ends at column 63, the last of the 64.
        return 64;
    }

    /**
     * Selects the outer branch of build; the constant order matches slot numbers 0 to 3 in
     * UV_RECTS.
     */
    public enum SlotView {
        HELMET,
        CHESTPLATE,
        LEGGINGS,
        BOOTS
    }

    /**
     * Every member is static and the constructor is private, so no instance is ever created.
     */
    private ElementalArmorGeometry() {}

    /**
     * Sets the texture origin to (u, v), then adds a box with corner (x, y, z) and size (dx, dy,
     * dz), pushed out by grow on every side; the ints widen to the float parameters of addBox. The
     * texture area is still sized from the unscaled dx, dy and dz. That is why the 8 × 8 × 8
     * helmet shell, grown 0.55, still covers 32 × 16 in row 0, like an ungrown box of the same
     * size.
     */
    private static void box(
            CubeListBuilder b, int x, int y, int z, int dx, int dy, int dz, float grow, int u, int v) {
        // texOffs has to run before addBox, because the builder applies its current offset to the
        // box being added; in the other order this box would take the previous box's offset.
        b.texOffs(u, v).addBox(x, y, z, dx, dy, dz, new CubeDeformation(grow));
    }

    /**
     * Dispatches on slot first and style second. A null slot or style throws NullPointerException
     * at the switch, and a style constant with no case here adds nothing, because these are switch
     * statements, not expressions. Calling twice with the same builders appends every box a second
     * time.
     */
    public static void build(
            ArmorStyle style,
            SlotView slot,
            CubeListBuilder head,
            CubeListBuilder body,
            CubeListBuilder rightArm,
            CubeListBuilder leftArm,
            CubeListBuilder rightLeg,
            CubeListBuilder leftLeg) {
        // HELMET methods write only head, CHESTPLATE methods write body and both arms, LEGGINGS
        // methods write body and both legs, and BOOTS methods write the two legs only.
        switch (slot) {
            case HELMET -> {
                switch (style) {
                    case CINDERFORGED -> cinderforgedHelmet(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case TIDEWEAVE -> tideweaveHelmet(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case BASTION -> bastionHelmet(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case GALECLOTH -> galeclothHelmet(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case AWAKENED_REGALIA -> awakenedRegaliaHelmet(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case STONE -> stoneHelmet(head, body, rightArm, leftArm, rightLeg, leftLeg);
                }
            }
            case CHESTPLATE -> {
                switch (style) {
                    case CINDERFORGED -> cinderforgedChestplate(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case TIDEWEAVE -> tideweaveChestplate(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case BASTION -> bastionChestplate(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case GALECLOTH -> galeclothChestplate(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case AWAKENED_REGALIA -> awakenedRegaliaChestplate(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case STONE -> stoneChestplate(head, body, rightArm, leftArm, rightLeg, leftLeg);
                }
            }
            case LEGGINGS -> {
                switch (style) {
                    case CINDERFORGED -> cinderforgedLeggings(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case TIDEWEAVE -> tideweaveLeggings(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case BASTION -> bastionLeggings(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case GALECLOTH -> galeclothLeggings(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case AWAKENED_REGALIA -> awakenedRegaliaLeggings(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case STONE -> stoneLeggings(head, body, rightArm, leftArm, rightLeg, leftLeg);
                }
            }
            case BOOTS -> {
                switch (style) {
                    case CINDERFORGED -> cinderforgedBoots(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case TIDEWEAVE -> tideweaveBoots(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case BASTION -> bastionBoots(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case GALECLOTH -> galeclothBoots(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case AWAKENED_REGALIA -> awakenedRegaliaBoots(head, body, rightArm, leftArm, rightLeg, leftLeg);
                    case STONE -> stoneBoots(head, body, rightArm, leftArm, rightLeg, leftLeg);
                }
            }
        }
    }

    /**
     * Adds nine boxes to head only, textured from rows 0 to 8. Y grows downward in model space, so
     * the grown shell spans x and z from -4.55 to 4.55 and y from -8.55 to 0.55, and the ears at y
     * -10 to -6 rise above its top.
     */
    private static void cinderforgedHelmet(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Helmet — grow 0.55 (~1.1 px dilation) only on the shell, not on flat trim pieces.
        box(head, -4, -8, -4, 8, 8, 8, 0.55f, 0, 0);
        // The brow's front face at z -5 stands 0.45 in front of the grown shell face at -4.55; its
        // back face at -4 is buried inside the shell.
        box(head, -4, -7, -5, 8, 2, 1, 0, 37, 17); // Brow
        // Sits one unit in front of the brow, at z -6 to -5, and reaches up to y -9, past the
        // shell's grown top at -8.55.
        box(head, -2, -9, -6, 4, 2, 1, 0, 19, 23); // Nose
        box(head, -4, -2, -5, 8, 2, 1, 0, 0, 23); // Jaw
        // Runs from z 2 to 5, so it reaches 5 - 4.55 = 0.45 past the shell's grown back face.
        box(head, -3, -2, 2, 6, 1, 3, 0, 18, 17); // Neck Cover
        box(head, -6, -10, -2, 2, 4, 4, 0, 33, 0); // Left Ear
        // The ear tip lies one unit further out, at x -7, and one unit higher, at y -11, within
        // the ear's depth of z -2 to 2.
        box(head, -7, -11, -1, 1, 2, 3, 0, 0, 17); // Left Ear 2
        // Mirrors the left ear by position only (x 4 to 6); its texture comes from its own offset
        // 46,0 in row 7.
        box(head, 4, -10, -2, 2, 4, 4, 0, 46, 0); // Right Ear
        box(head, 6, -11, -1, 1, 2, 3, 0, 9, 17); // Right Ear 2
    }

    /**
     * Adds six boxes to body and six to each arm, using rows 9 to 26. Each arm's boxes are in that
     * arm's own coordinates, so the right arm's pieces sit toward negative x and the left arm's
     * mirror them: the shoulder spans x -4 to 0 on the right and 0 to 4 on the left.
     */
    private static void cinderforgedChestplate(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Torso — grow 0.55 only on the core box.
        box(body, -4, 0, -2, 8, 12, 4, 0.55f, 0, 0);
        // The belly's front at z -3 stands 0.45 ahead of the torso's grown front at -2.55; the
        // navel and stomach, at z -4, stand one unit further out.
        box(body, -4, 1, -3, 8, 5, 1, 0, 29, 44); // Belly
        box(body, -1, 2, -4, 2, 2, 1, 0, 57, 44); // Navel
        box(body, -5, 0, -3, 10, 2, 4, 0, 0, 44); // Waist
        box(body, -4, 1, 2, 8, 8, 1, 0, 0, 17); // Back
        box(body, -1, 7, -4, 2, 2, 1, 0, 0, 51); // Stomach
        // Right Arm — grow 0.3 (~0.6 px).
        box(rightArm, -3, 0, -2, 4, 12, 4, 0.3f, 25, 0);
        // The shoulder rises from y -3 to 0, above the sleeve's grown top at -0.3, and spans z -2
        // to 3, so it overhangs the back of the sleeve.
        box(rightArm, -4, -3, -2, 4, 3, 5, 0, 0, 27); // Shoulder
        box(rightArm, -4, -2, -3, 5, 2, 6, 0, 19, 17); // Chest
        box(rightArm, -3, 7, -2, 4, 3, 4, 0, 21, 36); // Armpit
        box(rightArm, -3, 9, -3, 4, 1, 6, 0, 38, 27); // Trim
        // The pouch hangs on the outer side at x -4 to -3, past the sleeve's grown face at -3.3.
        box(rightArm, -4, 8, -3, 1, 2, 3, 0, 55, 36); // Pouch
        // Left Arm — grow 0.3 (~0.6 px).
        box(leftArm, -1, 0, -2, 4, 12, 4, 0.3f, 42, 0);
        box(leftArm, 0, -3, -2, 4, 3, 5, 0, 19, 27); // Shoulder
        box(leftArm, -1, -2, -3, 5, 2, 6, 0, 42, 17); // Chest
        box(leftArm, -1, 7, -2, 4, 3, 4, 0, 38, 36); // Armpit
        box(leftArm, -1, 9, -3, 4, 1, 6, 0, 0, 36); // Trim
        // Mirrors the right pouch at x 3 to 4, outside the left sleeve's grown face at 3.3.
        box(leftArm, 3, 8, -3, 1, 2, 3, 0, 48, 44); // Pouch
    }

    /**
     * Adds four flat boxes to body and two boxes to each leg, using rows 27 to 34. With grow 0.45,
     * each leg box spans x -2.45 to 2.45 and y -0.45 to 8.45. The cinderforged, tideweave, bastion
     * and stone leggings are identical box for box.
     */
    private static void cinderforgedLeggings(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Skirt — flat, no inflation.
        box(body, -4, 9, -2, 8, 2, 4, 0, 34, 0);
        // This is the widest body piece, 10 wide and 6 deep, and reaches down to y 12, the bottom
        // of the torso box. With no grow, its texture area is 2 × (10 + 6) = 32 by 6 + 4 = 10 (row
        // 28).
        box(body, -5, 8, -3, 10, 4, 6, 0, 0, 13); // Bottom armor
        box(body, -2, 8, -4, 4, 3, 1, 0, 33, 13); // Skirt Front
        box(body, -1, 9, -4, 2, 1, 1, 0, 55, 13); // Skirt Front Belt
        // Right Leg — grow 0.45 (~0.9 px).
        box(rightLeg, -2, 0, -2, 4, 8, 4, 0.45f, 0, 0);
        // The belt's front at z -3 stands 0.55 ahead of the leg's grown front at -2.45.
        box(rightLeg, -2, 5, -3, 4, 2, 1, 0, 44, 13); // Lower Armor Belt
        // Left Leg — grow 0.45 (~0.9 px).
        box(leftLeg, -2, 0, -2, 4, 8, 4, 0.45f, 17, 0);
        box(leftLeg, -2, 5, -3, 4, 2, 1, 0, 0, 24); // Lower Armor Belt
    }

    /**
     * Adds six boxes to each leg, using rows 35 to 46. Each has a shell from y 5 to 11, grown to
     * 4.42 through 11.58, and five flat pieces. This is the only boots method that adds the Trim
     * strip, at y 7 to 8 just below Lining.
     */
    private static void cinderforgedBoots(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Legs — grow 0.58 (~1.16 px).
        box(rightLeg, -2, 5, -2, 4, 6, 4, 0.58f, 0, 0);
        box(rightLeg, -2, 8, -3, 4, 2, 6, 0, 34, 0); // Top
        // Reaches y 12, 0.42 past the shell's grown bottom at 11.58; Front closes it at z -4.
        box(rightLeg, -2, 10, -3, 4, 2, 5, 0, 21, 11); // Bottom
        box(rightLeg, -2, 10, -4, 4, 2, 1, 0, 0, 20); // Front
        box(rightLeg, -2, 6, -3, 4, 1, 1, 0, 22, 20); // Lining
        box(rightLeg, -2, 7, -3, 4, 1, 1, 0, 33, 20); // Trim
        // Uses the same coordinates as the right leg, but with its own texture offsets from rows
        // 41 to 46.
        box(leftLeg, -2, 5, -2, 4, 6, 4, 0.58f, 17, 0);
        box(leftLeg, -2, 8, -3, 4, 2, 6, 0, 0, 11); // Top
        box(leftLeg, -2, 10, -3, 4, 2, 5, 0, 40, 11); // Bottom
        box(leftLeg, -2, 10, -4, 4, 2, 1, 0, 11, 20); // Front
        box(leftLeg, -2, 6, -3, 4, 1, 1, 0, 44, 20); // Lining
        box(leftLeg, -2, 7, -3, 4, 1, 1, 0, 0, 24); // Trim
    }

    /**
     * Has the same nine boxes in the same positions as cinderforgedHelmet, but with other texture
     * offsets, plus a Top ridge; it uses rows 47 to 56.
     */
    private static void tideweaveHelmet(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Helmet
        box(head, -4, -8, -4, 8, 8, 8, 0.55f, 0, 0);
        box(head, -4, -7, -5, 8, 2, 1, 0, 0, 26); // Brow
        box(head, -2, -9, -6, 4, 2, 1, 0, 50, 17); // Nose
        box(head, -4, -2, -5, 8, 2, 1, 0, 19, 26); // Jaw
        box(head, -3, -2, 2, 6, 1, 3, 0, 31, 17); // Neck Cover
        box(head, -6, -10, -2, 2, 4, 4, 0, 52, 0); // Left Ear
        box(head, -7, -11, -1, 1, 2, 3, 0, 13, 17); // Left Ear 2
        box(head, 4, -10, -2, 2, 4, 4, 0, 0, 17); // Right Ear
        box(head, 6, -11, -1, 1, 2, 3, 0, 22, 17); // Right Ear 2
        // The ridge, 2 wide and 7 deep, runs front to back over the crown at y -11 to -9 and z -4
        // to 3, above the shell's grown top at -8.55. Its texture area is 2 × (2 + 7) = 18 by 9
        // (row 56).
        box(head, -1, -11, -4, 2, 2, 7, 0, 33, 0); // Top
    }

    /**
     * Uses the cinderforged torso and arm layout, but with side strips in place of the stomach and
     * pouches: seven body boxes and five per arm, using rows 57 to 73.
     */
    private static void tideweaveChestplate(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Torso — grow 0.55 only on the core box.
        box(body, -4, 0, -2, 8, 12, 4, 0.55f, 0, 0);
        box(body, -4, 1, -3, 8, 5, 1, 0, 29, 44); // Belly
        box(body, -1, 2, -4, 2, 2, 1, 0, 55, 36); // Navel
        box(body, -5, 0, -3, 10, 2, 4, 0, 0, 44); // Waist
        box(body, -4, 1, 2, 8, 8, 1, 0, 0, 17); // Spine
        // The side strips hang at y 6 to 10 on the front corners, at x -4 and x 3. Each is 1 × 4 ×
        // 1, so its texture is 2 × (1 + 1) = 4 by 1 + 4 = 5 (rows 62 and 63).
        box(body, -4, 6, -3, 1, 4, 1, 0, 59, 0); // Left Side
        box(body, 3, 6, -3, 1, 4, 1, 0, 59, 27); // Right Side
        // Right Arm — grow 0.3 (~0.6 px).
        box(rightArm, -3, 0, -2, 4, 12, 4, 0.3f, 25, 0);
        box(rightArm, -4, -3, -2, 4, 3, 5, 0, 0, 27); // Shoulder
        box(rightArm, -4, -2, -3, 5, 2, 6, 0, 19, 17); // Chest
        box(rightArm, -3, 7, -2, 4, 3, 4, 0, 21, 36); // Armpit
        box(rightArm, -3, 9, -3, 4, 1, 6, 0, 38, 27); // Trim
        // Left Arm — grow 0.3 (~0.6 px).
        box(leftArm, -1, 0, -2, 4, 12, 4, 0.3f, 42, 0);
        box(leftArm, 0, -3, -2, 4, 3, 5, 0, 19, 27); // Shoulder
        box(leftArm, -1, -2, -3, 5, 2, 6, 0, 42, 17); // Chest
        box(leftArm, -1, 7, -2, 4, 3, 4, 0, 38, 36); // Armpit
        box(leftArm, -1, 9, -3, 4, 1, 6, 0, 0, 36); // Trim
    }

    /**
     * Same positions and offsets as cinderforgedLeggings; rows 74 to 81 hold the same numbers as
     * rows 27 to 34.
     */
    private static void tideweaveLeggings(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Skirt — flat, no inflation.
        box(body, -4, 9, -2, 8, 2, 4, 0, 34, 0);
        box(body, -5, 8, -3, 10, 4, 6, 0, 0, 13); // Bottom armor
        box(body, -2, 8, -4, 4, 3, 1, 0, 33, 13); // Skirt Front
        box(body, -1, 9, -4, 2, 1, 1, 0, 55, 13); // Skirt Front Belt
        // Right Leg — grow 0.45 (~0.9 px).
        box(rightLeg, -2, 0, -2, 4, 8, 4, 0.45f, 0, 0);
        box(rightLeg, -2, 5, -3, 4, 2, 1, 0, 44, 13); // Lower Armor Belt
        // Left Leg — grow 0.45 (~0.9 px).
        box(leftLeg, -2, 0, -2, 4, 8, 4, 0.45f, 17, 0);
        box(leftLeg, -2, 5, -3, 4, 2, 1, 0, 0, 24); // Lower Armor Belt
    }

    /**
     * Same as cinderforgedBoots without the Trim strips, so five boxes per leg (rows 82 to 91).
     * The bastion, galecloth, awakened regalia and stone boots repeat it box for box.
     */
    private static void tideweaveBoots(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Legs — grow 0.58 (~1.16 px).
        box(rightLeg, -2, 5, -2, 4, 6, 4, 0.58f, 0, 0);
        box(rightLeg, -2, 8, -3, 4, 2, 6, 0, 34, 0); // Top
        box(rightLeg, -2, 10, -3, 4, 2, 5, 0, 21, 11); // Bottom
        box(rightLeg, -2, 10, -4, 4, 2, 1, 0, 0, 20); // Front
        box(rightLeg, -2, 6, -3, 4, 1, 1, 0, 22, 20); // Lining
        box(leftLeg, -2, 5, -2, 4, 6, 4, 0.58f, 17, 0);
        box(leftLeg, -2, 8, -3, 4, 2, 6, 0, 0, 11); // Top
        box(leftLeg, -2, 10, -3, 4, 2, 5, 0, 40, 11); // Bottom
        box(leftLeg, -2, 10, -4, 4, 2, 1, 0, 11, 20); // Front
        box(leftLeg, -2, 6, -3, 4, 1, 1, 0, 33, 20); // Lining
    }

    /**
     * Uses the cinderforged helmet positions with other offsets, plus a Top Plate; it uses rows 92
     * to 101, and stoneHelmet repeats it.
     */
    private static void bastionHelmet(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Helmet
        box(head, -4, -8, -4, 8, 8, 8, 0.55f, 0, 0);
        box(head, -4, -7, -5, 8, 2, 1, 0, 19, 29); // Brow
        box(head, -2, -9, -6, 4, 2, 1, 0, 0, 34); // Nose
        box(head, -4, -2, -5, 8, 2, 1, 0, 38, 29); // Jaw
        box(head, -3, -2, 2, 6, 1, 3, 0, 0, 29); // Neck Cover
        box(head, -6, -10, -2, 2, 4, 4, 0, 33, 0); // Left Ear
        box(head, -7, -11, -1, 1, 2, 3, 0, 41, 17); // Left Ear 2
        box(head, 4, -10, -2, 2, 4, 4, 0, 46, 0); // Right Ear
        box(head, 6, -11, -1, 1, 2, 3, 0, 50, 17); // Right Ear 2
        // The plate, 10 × 1 × 10 at y -9 to -8, sticks out 0.45 past the grown shell (±4.55) on
        // all four sides. Its texture is 2 × (10 + 10) = 40 by 10 + 1 = 11 (row 101).
        box(head, -5, -9, -5, 10, 1, 10, 0, 0, 17); // Top Plate
    }

    /**
     * Moves the belly and waist to other offsets, widens the stomach, and puts a Body Cover on
     * each arm in place of a pouch; it uses rows 102 to 119, which stoneChestplate repeats.
     */
    private static void bastionChestplate(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Torso — grow 0.55 only on the core box.
        box(body, -4, 0, -2, 8, 12, 4, 0.55f, 0, 0);
        box(body, -4, 1, -3, 8, 5, 1, 0, 0, 52); // Belly
        box(body, -1, 2, -4, 2, 2, 1, 0, 55, 36); // Navel
        box(body, -5, 0, -3, 10, 2, 4, 0, 26, 44); // Waist
        box(body, -4, 1, 2, 8, 8, 1, 0, 0, 17); // Spine
        // This stomach is 4 × 2 at y 4 to 6 on z -4, placed over the belly, unlike cinderforged's
        // 2 × 2 stomach lower down at y 7.
        box(body, -2, 4, -4, 4, 2, 1, 0, 19, 52); // Stomach
        // Right Arm — grow 0.3 (~0.6 px).
        box(rightArm, -3, 0, -2, 4, 12, 4, 0.3f, 25, 0);
        box(rightArm, -4, -3, -2, 4, 3, 5, 0, 0, 27); // Shoulder
        box(rightArm, -4, -2, -3, 5, 2, 6, 0, 19, 17); // Chest
        box(rightArm, -3, 7, -2, 4, 3, 4, 0, 21, 36); // Armpit
        box(rightArm, -3, 9, -3, 4, 1, 6, 0, 38, 27); // Trim
        // The cover runs along the arm's outer side at x -4 to -3, y -1 to 1 and z -3 to 2,
        // outside the sleeve's grown face at -3.3.
        box(rightArm, -4, -1, -3, 1, 2, 5, 0, 0, 44); // Body Cover
        // Left Arm — grow 0.3 (~0.6 px).
        box(leftArm, -1, 0, -2, 4, 12, 4, 0.3f, 42, 0);
        box(leftArm, 0, -3, -2, 4, 3, 5, 0, 19, 27); // Shoulder
        box(leftArm, -1, -2, -3, 5, 2, 6, 0, 42, 17); // Chest
        box(leftArm, -1, 7, -2, 4, 3, 4, 0, 38, 36); // Armpit
        box(leftArm, -1, 9, -3, 4, 1, 6, 0, 0, 36); // Trim
        // Mirrors the right cover at x 3 to 4, past the left sleeve's grown face at 3.3.
        box(leftArm, 3, -1, -3, 1, 2, 5, 0, 13, 44); // Body Cover
    }

    /**
     * Same boxes and offsets as cinderforgedLeggings (rows 120 to 127).
     */
    private static void bastionLeggings(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Skirt — flat, no inflation.
        box(body, -4, 9, -2, 8, 2, 4, 0, 34, 0);
        box(body, -5, 8, -3, 10, 4, 6, 0, 0, 13); // Bottom armor
        box(body, -2, 8, -4, 4, 3, 1, 0, 33, 13); // Skirt Front
        box(body, -1, 9, -4, 2, 1, 1, 0, 55, 13); // Skirt Front Belt
        // Right Leg — grow 0.45 (~0.9 px).
        box(rightLeg, -2, 0, -2, 4, 8, 4, 0.45f, 0, 0);
        box(rightLeg, -2, 5, -3, 4, 2, 1, 0, 44, 13); // Lower Armor Belt
        // Left Leg — grow 0.45 (~0.9 px).
        box(leftLeg, -2, 0, -2, 4, 8, 4, 0.45f, 17, 0);
        box(leftLeg, -2, 5, -3, 4, 2, 1, 0, 0, 24); // Lower Armor Belt
    }

    /**
     * Same as tideweaveBoots (rows 128 to 137).
     */
    private static void bastionBoots(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Legs — grow 0.58 (~1.16 px).
        box(rightLeg, -2, 5, -2, 4, 6, 4, 0.58f, 0, 0);
        box(rightLeg, -2, 8, -3, 4, 2, 6, 0, 34, 0); // Top
        box(rightLeg, -2, 10, -3, 4, 2, 5, 0, 21, 11); // Bottom
        box(rightLeg, -2, 10, -4, 4, 2, 1, 0, 0, 20); // Front
        box(rightLeg, -2, 6, -3, 4, 1, 1, 0, 22, 20); // Lining
        box(leftLeg, -2, 5, -2, 4, 6, 4, 0.58f, 17, 0);
        box(leftLeg, -2, 8, -3, 4, 2, 6, 0, 0, 11); // Top
        box(leftLeg, -2, 10, -3, 4, 2, 5, 0, 40, 11); // Bottom
        box(leftLeg, -2, 10, -4, 4, 2, 1, 0, 11, 20); // Front
        box(leftLeg, -2, 6, -3, 4, 1, 1, 0, 33, 20); // Lining
    }

    /**
     * Uses the cinderforged helmet positions with other offsets, plus two brow fins; it uses rows
     * 138 to 148.
     */
    private static void galeclothHelmet(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Helmet
        box(head, -4, -8, -4, 8, 8, 8, 0.55f, 0, 0);
        box(head, -4, -7, -5, 8, 2, 1, 0, 19, 24); // Brow
        box(head, -2, -9, -6, 4, 2, 1, 0, 48, 17); // Nose
        box(head, -4, -2, -5, 8, 2, 1, 0, 38, 24); // Jaw
        box(head, -3, -2, 2, 6, 1, 3, 0, 0, 24); // Neck Cover
        box(head, -6, -10, -2, 2, 4, 4, 0, 33, 0); // Left Ear
        box(head, -7, -11, -1, 1, 2, 3, 0, 30, 17); // Left Ear 2
        box(head, 4, -10, -2, 2, 4, 4, 0, 46, 0); // Right Ear
        box(head, 6, -11, -1, 1, 2, 3, 0, 39, 17); // Right Ear 2
        // The fin shares the left ear's x range of -6 to -4, sits at y -9 to -8, and reaches one
        // unit further forward than the ear, to z -3. The right fin mirrors it at x 4 to 6.
        box(head, -6, -9, -3, 2, 1, 5, 0, 0, 17); // Left Brow
        box(head, 4, -9, -3, 2, 1, 5, 0, 15, 17); // Right Brow
    }

    /**
     * Keeps only the core pieces: five body boxes and five per arm, using rows 149 to 163.
     */
    private static void galeclothChestplate(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Torso — grow 0.55 only on the core box.
        box(body, -4, 0, -2, 8, 12, 4, 0.55f, 0, 0);
        box(body, -4, 1, -3, 8, 5, 1, 0, 29, 44); // Belly
        box(body, -1, 2, -4, 2, 2, 1, 0, 55, 36); // Navel
        box(body, -5, 0, -3, 10, 2, 4, 0, 0, 44); // Waist
        box(body, -4, 1, 2, 8, 8, 1, 0, 0, 17); // Spine
        // Right Arm — grow 0.3 (~0.6 px).
        box(rightArm, -3, 0, -2, 4, 12, 4, 0.3f, 25, 0);
        box(rightArm, -4, -3, -2, 4, 3, 5, 0, 0, 27); // Shoulder
        box(rightArm, -4, -2, -3, 5, 2, 6, 0, 19, 17); // Chest
        box(rightArm, -3, 7, -2, 4, 3, 4, 0, 21, 36); // Armpit
        box(rightArm, -3, 9, -3, 4, 1, 6, 0, 38, 27); // Trim
        // Left Arm — grow 0.3 (~0.6 px).
        box(leftArm, -1, 0, -2, 4, 12, 4, 0.3f, 42, 0);
        box(leftArm, 0, -3, -2, 4, 3, 5, 0, 19, 27); // Shoulder
        box(leftArm, -1, -2, -3, 5, 2, 6, 0, 42, 17); // Chest
        box(leftArm, -1, 7, -2, 4, 3, 4, 0, 38, 36); // Armpit
        box(leftArm, -1, 9, -3, 4, 1, 6, 0, 0, 36); // Trim
    }

    /**
     * Base leggings plus a Bottom Trim on body and an Armor Belt on each leg, using rows 164 to
     * 174; awakenedRegaliaLeggings repeats it.
     */
    private static void galeclothLeggings(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Skirt — flat, no inflation.
        box(body, -4, 9, -2, 8, 2, 4, 0, 34, 0);
        box(body, -5, 8, -3, 10, 4, 6, 0, 0, 13); // Bottom armor
        box(body, -2, 8, -4, 4, 3, 1, 0, 33, 13); // Skirt Front
        box(body, -1, 9, -4, 2, 1, 1, 0, 55, 13); // Skirt Front Belt
        box(body, -3, 11, -3, 6, 1, 1, 0, 11, 24); // Bottom Trim
        // Right Leg — grow 0.45 (~0.9 px).
        box(rightLeg, -2, 0, -2, 4, 8, 4, 0.45f, 0, 0);
        box(rightLeg, -2, 5, -3, 4, 2, 1, 0, 44, 13); // Lower Armor Belt
        // This belt sits at y 2 to 3, two units above the Lower Armor Belt at y 5 to 7, on the
        // same front plane at z -3.
        box(rightLeg, -2, 2, -3, 4, 1, 1, 0, 26, 24); // Armor Belt
        // Left Leg — grow 0.45 (~0.9 px).
        box(leftLeg, -2, 0, -2, 4, 8, 4, 0.45f, 17, 0);
        box(leftLeg, -2, 5, -3, 4, 2, 1, 0, 0, 24); // Lower Armor Belt
        box(leftLeg, -2, 2, -3, 4, 1, 1, 0, 37, 24); // Armor Belt
    }

    /**
     * Same as tideweaveBoots (rows 175 to 184).
     */
    private static void galeclothBoots(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Legs — grow 0.58 (~1.16 px).
        box(rightLeg, -2, 5, -2, 4, 6, 4, 0.58f, 0, 0);
        box(rightLeg, -2, 8, -3, 4, 2, 6, 0, 34, 0); // Top
        box(rightLeg, -2, 10, -3, 4, 2, 5, 0, 21, 11); // Bottom
        box(rightLeg, -2, 10, -4, 4, 2, 1, 0, 0, 20); // Front
        box(rightLeg, -2, 6, -3, 4, 1, 1, 0, 22, 20); // Lining
        box(leftLeg, -2, 5, -2, 4, 6, 4, 0.58f, 17, 0);
        box(leftLeg, -2, 8, -3, 4, 2, 6, 0, 0, 11); // Top
        box(leftLeg, -2, 10, -3, 4, 2, 5, 0, 40, 11); // Bottom
        box(leftLeg, -2, 10, -4, 4, 2, 1, 0, 11, 20); // Front
        box(leftLeg, -2, 6, -3, 4, 1, 1, 0, 33, 20); // Lining
    }

    /**
     * Same positions and texture offsets as cinderforgedHelmet; rows 185 to 193 repeat rows 0 to
     * 8.
     */
    private static void awakenedRegaliaHelmet(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Helmet
        box(head, -4, -8, -4, 8, 8, 8, 0.55f, 0, 0);
        box(head, -4, -7, -5, 8, 2, 1, 0, 37, 17); // Brow
        box(head, -2, -9, -6, 4, 2, 1, 0, 19, 23); // Nose
        box(head, -4, -2, -5, 8, 2, 1, 0, 0, 23); // Jaw
        box(head, -3, -2, 2, 6, 1, 3, 0, 18, 17); // Neck Cover
        box(head, -6, -10, -2, 2, 4, 4, 0, 33, 0); // Left Ear
        box(head, -7, -11, -1, 1, 2, 3, 0, 0, 17); // Left Ear 2
        box(head, 4, -10, -2, 2, 4, 4, 0, 46, 0); // Right Ear
        box(head, 6, -11, -1, 1, 2, 3, 0, 9, 17); // Right Ear 2
    }

    /**
     * Uses the base torso without a stomach, and a small Body Cover on each arm: five body boxes
     * and six per arm, using rows 194 to 210.
     */
    private static void awakenedRegaliaChestplate(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Torso — grow 0.55 only on the core box.
        box(body, -4, 0, -2, 8, 12, 4, 0.55f, 0, 0);
        box(body, -4, 1, -3, 8, 5, 1, 0, 29, 44); // Belly
        box(body, -1, 2, -4, 2, 2, 1, 0, 57, 44); // Navel
        box(body, -5, 0, -3, 10, 2, 4, 0, 0, 44); // Waist
        box(body, -4, 1, 2, 8, 8, 1, 0, 0, 17); // Spine
        // Right Arm — grow 0.3 (~0.6 px).
        box(rightArm, -3, 0, -2, 4, 12, 4, 0.3f, 25, 0);
        box(rightArm, -4, -3, -2, 4, 3, 5, 0, 0, 27); // Shoulder
        box(rightArm, -4, -2, -3, 5, 2, 6, 0, 19, 17); // Chest
        box(rightArm, -3, 7, -2, 4, 3, 4, 0, 21, 36); // Armpit
        box(rightArm, -3, 9, -3, 4, 1, 6, 0, 38, 27); // Trim
        // This cover is 1 × 2 × 3 at y -4 to -2. It sits higher than bastion's (y -1 to 1, depth
        // 5) and reaches one unit above the shoulder's top at y -3.
        box(rightArm, -4, -4, -1, 1, 2, 3, 0, 55, 36); // Body Cover
        // Left Arm — grow 0.3 (~0.6 px).
        box(leftArm, -1, 0, -2, 4, 12, 4, 0.3f, 42, 0);
        box(leftArm, 0, -3, -2, 4, 3, 5, 0, 19, 27); // Shoulder
        box(leftArm, -1, -2, -3, 5, 2, 6, 0, 42, 17); // Chest
        box(leftArm, -1, 7, -2, 4, 3, 4, 0, 38, 36); // Armpit
        box(leftArm, -1, 9, -3, 4, 1, 6, 0, 0, 36); // Trim
        box(leftArm, 3, -4, -1, 1, 2, 3, 0, 48, 44); // Body Cover
    }

    /**
     * Same boxes and offsets as galeclothLeggings; rows 211 to 221 repeat rows 164 to 174.
     */
    private static void awakenedRegaliaLeggings(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Skirt — flat, no inflation.
        box(body, -4, 9, -2, 8, 2, 4, 0, 34, 0);
        box(body, -5, 8, -3, 10, 4, 6, 0, 0, 13); // Bottom armor
        box(body, -2, 8, -4, 4, 3, 1, 0, 33, 13); // Skirt Front
        box(body, -1, 9, -4, 2, 1, 1, 0, 55, 13); // Skirt Front Belt
        box(body, -3, 11, -3, 6, 1, 1, 0, 11, 24); // Bottom Trim
        // Right Leg — grow 0.45 (~0.9 px).
        box(rightLeg, -2, 0, -2, 4, 8, 4, 0.45f, 0, 0);
        box(rightLeg, -2, 5, -3, 4, 2, 1, 0, 44, 13); // Lower Armor Belt
        box(rightLeg, -2, 2, -3, 4, 1, 1, 0, 26, 24); // Armor Belt
        // Left Leg — grow 0.45 (~0.9 px).
        box(leftLeg, -2, 0, -2, 4, 8, 4, 0.45f, 17, 0);
        box(leftLeg, -2, 5, -3, 4, 2, 1, 0, 0, 24); // Lower Armor Belt
        box(leftLeg, -2, 2, -3, 4, 1, 1, 0, 37, 24); // Armor Belt
    }

    /**
     * Same as tideweaveBoots (rows 222 to 231).
     */
    private static void awakenedRegaliaBoots(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Legs — grow 0.58 (~1.16 px).
        box(rightLeg, -2, 5, -2, 4, 6, 4, 0.58f, 0, 0);
        box(rightLeg, -2, 8, -3, 4, 2, 6, 0, 34, 0); // Top
        box(rightLeg, -2, 10, -3, 4, 2, 5, 0, 21, 11); // Bottom
        box(rightLeg, -2, 10, -4, 4, 2, 1, 0, 0, 20); // Front
        box(rightLeg, -2, 6, -3, 4, 1, 1, 0, 22, 20); // Lining
        box(leftLeg, -2, 5, -2, 4, 6, 4, 0.58f, 17, 0);
        box(leftLeg, -2, 8, -3, 4, 2, 6, 0, 0, 11); // Top
        box(leftLeg, -2, 10, -3, 4, 2, 5, 0, 40, 11); // Bottom
        box(leftLeg, -2, 10, -4, 4, 2, 1, 0, 11, 20); // Front
        box(leftLeg, -2, 6, -3, 4, 1, 1, 0, 33, 20); // Lining
    }

    /**
     * A box-for-box copy of bastionHelmet; rows 232 to 241 repeat rows 92 to 101.
     */
    private static void stoneHelmet(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Helmet
        box(head, -4, -8, -4, 8, 8, 8, 0.55f, 0, 0);
        box(head, -4, -7, -5, 8, 2, 1, 0, 19, 29); // Brow
        box(head, -2, -9, -6, 4, 2, 1, 0, 0, 34); // Nose
        box(head, -4, -2, -5, 8, 2, 1, 0, 38, 29); // Jaw
        box(head, -3, -2, 2, 6, 1, 3, 0, 0, 29); // Neck Cover
        box(head, -6, -10, -2, 2, 4, 4, 0, 33, 0); // Left Ear
        box(head, -7, -11, -1, 1, 2, 3, 0, 41, 17); // Left Ear 2
        box(head, 4, -10, -2, 2, 4, 4, 0, 46, 0); // Right Ear
        box(head, 6, -11, -1, 1, 2, 3, 0, 50, 17); // Right Ear 2
        box(head, -5, -9, -5, 10, 1, 10, 0, 0, 17); // Top Plate
    }

    /**
     * A box-for-box copy of bastionChestplate; rows 242 to 259 repeat rows 102 to 119.
     */
    private static void stoneChestplate(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Torso — grow 0.55 only on the core box.
        box(body, -4, 0, -2, 8, 12, 4, 0.55f, 0, 0);
        box(body, -4, 1, -3, 8, 5, 1, 0, 0, 52); // Belly
        box(body, -1, 2, -4, 2, 2, 1, 0, 55, 36); // Navel
        box(body, -5, 0, -3, 10, 2, 4, 0, 26, 44); // Waist
        box(body, -4, 1, 2, 8, 8, 1, 0, 0, 17); // Spine
        box(body, -2, 4, -4, 4, 2, 1, 0, 19, 52); // Stomach
        // Right Arm — grow 0.3 (~0.6 px).
        box(rightArm, -3, 0, -2, 4, 12, 4, 0.3f, 25, 0);
        box(rightArm, -4, -3, -2, 4, 3, 5, 0, 0, 27); // Shoulder
        box(rightArm, -4, -2, -3, 5, 2, 6, 0, 19, 17); // Chest
        box(rightArm, -3, 7, -2, 4, 3, 4, 0, 21, 36); // Armpit
        box(rightArm, -3, 9, -3, 4, 1, 6, 0, 38, 27); // Trim
        box(rightArm, -4, -1, -3, 1, 2, 5, 0, 0, 44); // Body Cover
        // Left Arm — grow 0.3 (~0.6 px).
        box(leftArm, -1, 0, -2, 4, 12, 4, 0.3f, 42, 0);
        box(leftArm, 0, -3, -2, 4, 3, 5, 0, 19, 27); // Shoulder
        box(leftArm, -1, -2, -3, 5, 2, 6, 0, 42, 17); // Chest
        box(leftArm, -1, 7, -2, 4, 3, 4, 0, 38, 36); // Armpit
        box(leftArm, -1, 9, -3, 4, 1, 6, 0, 0, 36); // Trim
        box(leftArm, 3, -1, -3, 1, 2, 5, 0, 13, 44); // Body Cover
    }

    /**
     * Same as cinderforgedLeggings (rows 260 to 267).
     */
    private static void stoneLeggings(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Skirt — flat, no inflation.
        box(body, -4, 9, -2, 8, 2, 4, 0, 34, 0);
        box(body, -5, 8, -3, 10, 4, 6, 0, 0, 13); // Bottom armor
        box(body, -2, 8, -4, 4, 3, 1, 0, 33, 13); // Skirt Front
        box(body, -1, 9, -4, 2, 1, 1, 0, 55, 13); // Skirt Front Belt
        // Right Leg — grow 0.45 (~0.9 px).
        box(rightLeg, -2, 0, -2, 4, 8, 4, 0.45f, 0, 0);
        box(rightLeg, -2, 5, -3, 4, 2, 1, 0, 44, 13); // Lower Armor Belt
        // Left Leg — grow 0.45 (~0.9 px).
        box(leftLeg, -2, 0, -2, 4, 8, 4, 0.45f, 17, 0);
        box(leftLeg, -2, 5, -3, 4, 2, 1, 0, 0, 24); // Lower Armor Belt
    }

    /**
     * Same as tideweaveBoots, the last group of rows (268 to 277).
     */
    private static void stoneBoots(CubeListBuilder head, CubeListBuilder body, CubeListBuilder rightArm, CubeListBuilder leftArm, CubeListBuilder rightLeg, CubeListBuilder leftLeg) {
        // Legs — grow 0.58 (~1.16 px).
        box(rightLeg, -2, 5, -2, 4, 6, 4, 0.58f, 0, 0);
        box(rightLeg, -2, 8, -3, 4, 2, 6, 0, 34, 0); // Top
        box(rightLeg, -2, 10, -3, 4, 2, 5, 0, 21, 11); // Bottom
        box(rightLeg, -2, 10, -4, 4, 2, 1, 0, 0, 20); // Front
        box(rightLeg, -2, 6, -3, 4, 1, 1, 0, 22, 20); // Lining
        box(leftLeg, -2, 5, -2, 4, 6, 4, 0.58f, 17, 0);
        box(leftLeg, -2, 8, -3, 4, 2, 6, 0, 0, 11); // Top
        box(leftLeg, -2, 10, -3, 4, 2, 5, 0, 40, 11); // Bottom
        box(leftLeg, -2, 10, -4, 4, 2, 1, 0, 11, 20); // Front
        box(leftLeg, -2, 6, -3, 4, 1, 1, 0, 33, 20); // Lining
    }
}
