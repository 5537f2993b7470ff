// Stand-in host: loads the mod; a server world and its client copy.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInHost {
	public static final class Walker extends LivingEntity {
		public Walker(EntityType<Walker> type, Level level) { super(type, level); }
		/**
		 * Registered under Minecraft's zombie name, this only falls under gravity and moves by its
		 * velocity; it has none of the zombie's AI, pathing or attacks.
		 */
		@Override public void tick() {
			super.tick();
			if (level().isClientSide) return;
			setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
			move(MoverType.SELF, getDeltaMovement());
		}
	}
	public static final EntityType<Walker> WALKER = EntityType.Builder.of(Walker::new, MobCategory.MISC).sized(0.6f, 1.95f).build("zombie");
	static { BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("minecraft", "zombie"), WALKER); }

	private static StandInHost instance;
	public final Minecraft client;
	public final ServerLevel server = new ServerLevel();
	public final ClientLevel level = new ClientLevel();
	public final ServerPlayer player = new ServerPlayer(server);
	public final LocalPlayer localPlayer = new LocalPlayer(level);
	private final Map<Entity, Entity> copies = new LinkedHashMap<>();

	public static synchronized StandInHost start() throws Exception {
		if (instance == null) instance = new StandInHost();
		return instance;
	}

	private StandInHost() throws Exception {
		client = Minecraft.start(320, 240);
		client.f_91073_ = level;
		client.player = localPlayer;
		server.addFreshEntity(player);
		level.addFreshEntity(localPlayer);
		loadMods();
	}

	private void loadMods() throws Exception {
		List<Class<?>> mods = new ArrayList<>(), subscribers = new ArrayList<>();
		ClassLoader loader = getClass().getClassLoader();
		for (java.net.URL root : Collections.list(loader.getResources(""))) {
			if (!root.getProtocol().equals("file")) continue;
			Path dir = Paths.get(root.toURI());
			try (Stream<Path> files = Files.walk(dir)) {
				for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
					String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
					String name = dir.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
					if (bytes.contains("Lnet/minecraftforge/fml/common/Mod;")) mods.add(Class.forName(name, false, loader));
					if (bytes.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) subscribers.add(Class.forName(name, false, loader));
				}
			}
		}
		for (Class<?> mod : mods) {
			if (!mod.isAnnotationPresent(Mod.class)) continue;
			try { mod.getField("INSTANCE").get(null); } catch (NoSuchFieldException javaClass) { mod.getDeclaredConstructor().newInstance(); }
		}
		for (Class<?> subscriber : subscribers) {
			Mod.EventBusSubscriber s = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
			if (s != null && Arrays.asList(s.value()).contains(Dist.CLIENT)) s.bus().bus().get().register(subscriber);
		}
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		bus.post(new RegisterEvent());
		bus.post(new EntityRenderersEvent.RegisterRenderers());
		bus.post(new RegisterClientReloadListenersEvent());
		bus.post(new RegisterShadersEvent());
		client.reloadResources();
	}

	public void floor(int x0, int z0, int x1, int z1, int y) {
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) block(new BlockPos(x, y, z), BlockState.SOLID);
	}

	public void block(BlockPos pos, BlockState state) { server.setBlock(pos, state); level.setBlock(pos, state); }

	@SuppressWarnings("unchecked")
	public <T extends Entity> T spawn(String type, double x, double y, double z) {
		T entity = (T) BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation(type)).create(server);
		entity.moveTo(x, y, z, 0f, 0f);
		server.addFreshEntity(entity);
		return entity;
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> T copy(T entity) { return (T) copies.get(entity); }

	public void tick() {
		server.tick();
		for (Entity e : server.getAllEntities()) {
			if (e == player) continue;
			Entity c = copies.get(e);
			if (c == null) {
				c = ((NetworkHooks.SpawnEntity) e.getAddEntityPacket()).spawn(level);
				if (c == null) continue;
				copies.put(e, c);
				level.addFreshEntity(c);
			} else if (!c.position().equals(e.position()) || c.getYRot() != e.getYRot()) {
				c.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3, false);
			}
			e.getEntityData().copyTo(c.getEntityData());
		}
		copies.entrySet().removeIf(pair -> pair.getKey().isRemoved() && discard(pair.getValue()));
		level.setGameTime(server.getGameTime() - 1);
		level.tick();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	private static boolean discard(Entity copy) { copy.discard(); return true; }

	public void tick(int ticks) { for (int i = 0; i < ticks; i++) tick(); }

	public void look(double x, double y, double z, float yaw, float pitch) {
		player.moveTo(x, y, z, yaw, pitch);
		localPlayer.moveTo(x, y, z, yaw, pitch);
		client.gameRenderer.getMainCamera().setup(new Vec3(x, y + 1.62, z), yaw, pitch);
	}

	public void frame(float partial) { client.renderFrame(partial); }
}
