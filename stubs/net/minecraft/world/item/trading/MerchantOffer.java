// Stand-in for the host's MerchantOffer: only what the mod uses.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
