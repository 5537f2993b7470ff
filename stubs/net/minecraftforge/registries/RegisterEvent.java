// Stand-in for Forge 47 (host): the host posts one on the mod bus; each DeferredRegister hooked to it then registers its entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {}
