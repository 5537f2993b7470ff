// Stand-in host: an example run.
package host;

import com.example.sbwhelldiver.client.FieldVolumeRenderer;
import com.example.sbwhelldiver.entity.*;
import java.nio.file.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Example {
	public static void main(String[] args) throws Exception {
		StandInHost host = StandInHost.start();
		host.floor(-12, -12, 12, 12, -1);
		String[] kinds = { "anti_personnel_mine", "incendiary_mine", "gas_mine", "anti_tank_mine" };
		AntiPersonnelMineEntity[] mines = new AntiPersonnelMineEntity[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			mines[i] = host.spawn("sbw_helldiver:" + kinds[i], 0, 0, 0);
			mines[i].launch(new Vec3(-6 + 4 * i, 1.5, 4), Vec3.ZERO, host.player.getUUID(), null);
		}
		StandInHost.Walker mob = host.spawn("minecraft:zombie", 2, 0, 8);
		mob.setDeltaMovement(new Vec3(0, 0, -0.1));
		ShieldGeneratorEntity shield = host.spawn("sbw_helldiver:shield_generator_pod", -6, 12, -6);
		SentryHellpodEntity sentry = host.spawn("sbw_helldiver:laser_sentry_pod", 6, 12, -6);
		host.look(0, 0, 16, 180, 20);
		for (int t = 1; t <= 120; t++) {
			host.tick();
			if (t % 20 != 0) continue;
			System.out.print("tick " + t + ":");
			for (AntiPersonnelMineEntity m : mines) System.out.print(" " + m.getKind() + (m.isRemoved() ? "=exploded" : m.getArmed() ? "=armed" : m.getSettled() ? "=settled" : "=falling"));
			System.out.println(" | mob health " + mob.getHealth() + " | shield " + shield.getPhase() + (shield.getShieldOnline() ? " online" : "")
					+ " | sentry " + sentry.getPhase() + " target " + (sentry.getTarget() == null ? "none" : name(sentry.getTarget())));
		}
		for (Entity e : host.server.getAllEntities()) System.out.printf("%s at %.1f %.1f %.1f%n", name(e), e.getX(), e.getY(), e.getZ());
		System.out.println("sounds: " + host.server.sounds.stream().map(s -> s.sound().getLocation().getPath()).toList());
		host.frame(0f);
		Path png = Path.of(args.length > 0 ? args[0] : "target/example.png");
		Files.createDirectories(png.toAbsolutePath().getParent());
		host.client.screenshot(png);
		System.out.println("frame written to " + png + "; " + FieldVolumeRenderer.diagnostics());
	}

	private static String name(Entity e) { return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath(); }
}
