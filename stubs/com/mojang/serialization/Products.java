// Stand-in for the host's Products: only what the mod uses.
package com.mojang.serialization;

public class Products {
}
