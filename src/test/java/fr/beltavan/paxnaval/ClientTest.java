/*
 * Drives the client side of the naval mod in one game: key presses while riding ships, the fire
 * control screen and the entity renderers. spy wraps the server payload handlers once so every
 * action code lands in sent and every other payload in fired, while the real handler still runs.
 * ride builds a client copy of a server ship and seats the local player, and press clicks a key
 * and runs one client tick. PacketDistributor.serverPlayer picks which server player receives
 * client packets, and clientBack clears the client's player, level and screen after each test so
 * the next test starts on foot.
 */
package fr.beltavan.paxnaval;

import static net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.atsuishio.superbwarfare.client.model.entity.VehicleModelInstance;
import com.atsuishio.superbwarfare.client.renderer.entity.BasicVehicleRenderer;
import com.atsuishio.superbwarfare.data.vehicle.subdata.VehicleType;
import com.atsuishio.superbwarfare.entity.vehicle.SbwVehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.github.mcmodderanchor.simplebedrockmodel.v2.common.model.runtime.BoneState;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import fr.beltavan.paxnaval.client.*;
import fr.beltavan.paxnaval.entity.*;
import fr.beltavan.paxnaval.init.ModEntities;
import fr.beltavan.paxnaval.network.FireMissionPayload;
import fr.beltavan.paxnaval.network.LandingCraftActionPayload;
import java.util.*;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 27 (keys), 14/18 screen half (FireControlScreen) and 28 (renderers), on the client stand-in. */
class ClientTest {
    static final Minecraft MC = Minecraft.getInstance();
    static { Sea.HOST.getClass(); }
    /**
     * Shared across tests. spy clears both lists; the tests clear sent again before each key when
     * they need a fresh count.
     */
    static final List<Integer> sent = new ArrayList<>();
    static final List<CustomPacketPayload> fired = new ArrayList<>();
    /**
     * Guards against wrapping twice. A second wrap would wrap the wrapper, and each payload would
     * then be recorded twice.
     */
    static boolean spying;

    @AfterEach
    void clientBack() {
        MC.setScreen(null);
        MC.player = null;
        MC.level = null;
    }

    /** Records what reaches the server handlers, then lets the registered handler act. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void spy() {
        sent.clear();
        fired.clear();
        if (spying) return;
        spying = true;
        for (var type : List.of(LandingCraftActionPayload.TYPE, FireMissionPayload.TYPE)) {
            PayloadRegistrar.Entry e = PayloadRegistrar.TO_SERVER.get(type);
            IPayloadHandler h = e.handler();
            // The new entry keeps the version and codec, records the payload, then calls the
            // original handler, so the server still answers as it would without the spy.
            PayloadRegistrar.TO_SERVER.put(type, new PayloadRegistrar.Entry(e.version(), e.codec(), (p, ctx) -> {
                if (p instanceof LandingCraftActionPayload a) sent.add(a.action()); else fired.add((CustomPacketPayload) p);
                h.handle(p, ctx);
            }));
        }
    }

    /** The client's view: a copy of the server ship in a client level, ridden by the local player. */
    static LocalPlayer ride(Entity ship, boolean commander) {
        // A level built with true for the client view; the copy only shares type and position with
        // the server ship, not its state.
        Level cl = new Level(true);
        Entity copy = ship.getType().create(cl);
        copy.setPos(ship.getX(), ship.getY(), ship.getZ());
        // For a non-commander view, another player boards first, so the local player takes a later
        // seat and the commander-only checks refuse it.
        if (!commander) new LocalPlayer(cl, new GameProfile(UUID.randomUUID(), "cdt")).startRiding(copy);
        LocalPlayer me = new LocalPlayer(cl, new GameProfile(UUID.randomUUID(), "me"));
        assertTrue(me.startRiding(copy));
        // Installing the level and player is what lets MC.tick read the keys as riding this copy.
        MC.level = cl;
        MC.player = me;
        return me;
    }

    static void press(int glfw) {
        // Adds one click to the mapping bound to that GLFW key; the following client tick is what
        // consumes it and may send a payload.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(glfw));
        MC.tick();
    }

    /**
     * Joins every action bar line from bar0 and every chat line from chat0, each followed by '|',
     * so an answer sent either way is found; nothing new gives "".
     */
    static String said(ServerPlayer p, int bar0, int chat0) {
        StringBuilder b = new StringBuilder();
        p.actionBar.subList(bar0, p.actionBar.size()).forEach(c -> b.append(c.getString()).append('|'));
        p.chat.subList(chat0, p.chat.size()).forEach(c -> b.append(c.getString()).append('|'));
        return b.toString();
    }

    @Test
    void keysWhileRidingEachShipReachTheServer() {
        spy();
        // Ships are spawned 80 blocks apart along z so each one rides alone; key[i] pairs with the
        // i-th field after the type in each row.
        int x = Sea.patch(), z = 0, key[] = {GLFW_KEY_J, GLFW_KEY_K, GLFW_KEY_H};
        // Per type, for J, K and H: the code sent and a piece of the server's answer ("" nothing sent, MENU the
        // hold opens, SCREEN fire control opens on the client).
        for (String row : """
                lcu;1:Ouvrez la rampe;0:Rampe ouverte;
                lhd;1:Ouvrez la rampe;0:Rampe ouverte;4:Aucun helicoptere a bord.
                ferry;1:Ouvrez la rampe;0:Rampe ouverte;4:MENU
                trawler;1:;0:Chalut a l'eau.;
                cargo_ship;;0:MENU;
                frigate;;0:Echelles de coupee hissees.;SCREEN
                tanker;;0:Echelles de coupee hissees.;4:Ravitaillement a la mer
                submarine;7:Lancement impossible : les tubes ne sont pas immerges.;0:SONAR ACTIF;SCREEN
                patrol_boat;;;
                interceptor;;;4:Gyrophares et deux-tons : EN SERVICE""".split("\n")) {
            // The -1 limit keeps trailing empty fields, so each row always has four parts;
            // "trawler;1:;0:Chalut a l'eau.;" gives an empty fourth part for H.
            String[] c = row.split(";", -1);
            Entity ship = Sea.spawn(ENTITY_TYPE.get(PaxNaval.loc(c[0])), x + 0.5, 62.5, z += 80);
            ServerPlayer driver = Sea.aboard(ship, "key_" + c[0]);
            PacketDistributor.serverPlayer = driver;
            ride(ship, true);
            for (int i = 0; i < 3; i++) {
                sent.clear();
                // Cleared before each key so a MENU answer is proved by a menu opened by that key,
                // not an earlier one.
                driver.containerMenu = null;
                // A field without a colon means nothing may be sent, for example "SCREEN"; the bar
                // and chat sizes taken here limit said to lines from this key.
                int bar = driver.actionBar.size(), chat = driver.chat.size(), colon = c[i + 1].indexOf(':');
                press(key[i]);
                // With no colon, substring(0) keeps the whole field as the expected answer, so ""
                // means no reply and "SCREEN" means the client screen.
                String what = c[0] + " key " + "JKH".charAt(i), got = said(driver, bar, chat), answer = c[i + 1].substring(colon + 1);
                assertEquals(colon < 0 ? List.of() : List.of(Integer.parseInt(c[i + 1].substring(0, colon))), sent, what);
                assertEquals(answer.equals("SCREEN"), MC.screen instanceof FireControlScreen, what);
                MC.setScreen(null);
                if (answer.equals("MENU")) assertNotNull(driver.containerMenu, what);
                else if (answer.isEmpty() || answer.equals("SCREEN")) assertEquals("", got, what);
                else assertTrue(got.contains(answer), what + ": " + got);
            }
            driver.containerMenu = null;
            // Only the interceptor goes on to the N and U check; every other ship is emptied and
            // removed so later spawns don't meet it.
            if (!c[0].equals("interceptor")) { ship.ejectPassengers(); ship.discard(); continue; }
            // N and U: cruise and anchor, the same on any ship.
            sent.clear();
            int bar = driver.actionBar.size();
            press(GLFW_KEY_N);
            press(GLFW_KEY_U);
            // N and U send codes 2 and 3, in press order.
            assertEquals(List.of(2, 3), sent, c[0]);
            String s = said(driver, bar, driver.chat.size());
            assertTrue(s.startsWith("Mode croisiere : ON") && s.contains("Ancre mouillee"), c[0] + ": " + s);
            ship.ejectPassengers();
            ship.discard();
        }
        // One more server tick so the discards are processed before the next test.
        Sea.tick(1);
    }

    @Test
    void noPlayerNoClickAndNonCommanderIsRefused() {
        spy();
        int x = Sea.patch();
        FrigateEntity frigate = Sea.spawn(ModEntities.FRIGATE.get(), x + 0.5, 62.5, 0.5);
        PacketDistributor.serverPlayer = Sea.aboard(frigate, "nc_cdt");
        // Without a local player the clicks stay buffered: nothing is sent, nothing consumed.
        MC.player = null;
        sent.clear();
        press(GLFW_KEY_N);
        assertEquals(List.of(), sent);
        LocalPlayer me = ride(frigate, false);
        // A client tick with a player present now sends the buffered N as code 2.
        MC.tick();
        assertEquals(List.of(2), sent, "the buffered click goes out once a player is there");
        // Second seat: H refuses on the bar and opens nothing.
        press(GLFW_KEY_H);
        assertNull(MC.screen);
        assertEquals("Conduite de tir : reservee au commandant (siege de la passerelle).", Sea.bar(me));
        SubmarineEntity sub = Sea.spawn(ModEntities.SUBMARINE.get(), x + 0.5, 62.5, 200.5);
        me = ride(sub, false);
        press(GLFW_KEY_H);
        assertNull(MC.screen);
        assertEquals("Conduite de tir : reservee au commandant.", Sea.bar(me));
        // Riding nothing: every key is consumed and dropped.
        me.stopRiding();
        // Pressed while on foot, all five keys are consumed and none is sent.
        for (int k : new int[]{GLFW_KEY_K, GLFW_KEY_J, GLFW_KEY_N, GLFW_KEY_U, GLFW_KEY_H}) press(k);
        assertEquals(List.of(2), sent);
        ride(sub, true);
        // Riding again and ticking must not replay those on-foot clicks.
        MC.tick();
        assertEquals(List.of(2), sent, "clicks pressed on foot are not kept");
    }

    static Button button(String label, int nth) {
        int i = 0;
        // Counts only buttons whose label starts with label, because i++ runs only after the label
        // matches; button("-", 1) is the second "-" button.
        for (AbstractWidget w : MC.screen.renderables)
            if (w instanceof Button b && b.getMessage().getString().startsWith(label) && i++ == nth) return b;
        throw new AssertionError("no button " + label);
    }

    static void click(Button b) {
        // Clicks one pixel inside the button's top-left corner with the left button (0) and
        // requires the screen to report the click handled.
        assertTrue(MC.screen.mouseClicked(b.getX() + 1, b.getY() + 1, 0));
    }

    static List<EditBox> boxes() {
        return MC.screen.renderables.stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
    }

    static void type(EditBox box, String s) {
        while (!box.getValue().isEmpty()) box.setValue(box.getValue().substring(1));
        for (char c : s.toCharArray()) box.charTyped(c, 0);
    }

    static List<String> render() {
        // The GuiGraphics keeps the strings drawn, which render returns in order.
        GuiGraphics g = new GuiGraphics();
        MC.screen.render(g, 0, 0, 0f);
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void fireControlScreenSendsTheOrderTheUserSet() {
        spy();
        int x = Sea.patch();
        FrigateEntity frigate = Sea.spawn(ModEntities.FRIGATE.get(), x + 0.5, 62.5, 0.5);
        ServerPlayer cdt = Sea.aboard(frigate, "fc_cdt");
        PacketDistributor.serverPlayer = cdt;
        ride(frigate, true);
        press(GLFW_KEY_H);
        assertInstanceOf(FireControlScreen.class, MC.screen);
        List<EditBox> xyz = boxes();
        assertEquals(3, xyz.size());
        // Filters: digits with an optional leading minus, nine characters at most.
        type(xyz.get(0), "1a2-3");
        // In "1a2-3", the letter and the minus that is not first are refused.
        assertEquals("123", xyz.get(0).getValue());
        type(xyz.get(0), "-12345678901");
        // Eleven digits after the minus are cut to nine characters: "-12345678".
        assertEquals("-12345678", xyz.get(0).getValue());
        // "Ici" puts the ship's own block in the boxes.
        click(button("Ici", 0));
        // The frigate stands at x + 0.5, 62.5, 0.5, so its block is x, 62, 0.
        assertEquals(List.of(String.valueOf(x), "62", "0"), xyz.stream().map(EditBox::getValue).toList());
        type(xyz.get(2), "300");
        // The weapon kept from the last use; the gun first, then missiles.
        if (button("Arme :", 0).getMessage().getString().contains("missiles")) click(button("Arme :", 0));
        assertTrue(render().contains("Cible a portee"), "300 m is in the gun's 24-640 m");
        click(button("Arme :", 0));
        assertTrue(button("Arme :", 0).getMessage().getString().contains("missiles"));
        type(xyz.get(2), "30");
        assertTrue(render().contains("Hors de portee pour cette arme"), "30 m is under the missiles' 64 m");
        type(xyz.get(2), "1000");
        // Rounds stop at the missiles' 8, dispersion at 0.
        for (int i = 0; i < 12; i++) { click(button("+", 0)); click(button("-", 1)); }
        type(xyz.get(1), "");
        click(button("FEU !", 0));
        assertTrue(render().contains("Coordonnees incompletes."), "an empty box fires nothing");
        assertEquals(List.of(), fired);
        type(xyz.get(1), "70");
        click(button("FEU !", 0));
        assertNull(MC.screen, "FEU ! closes the screen");
        // The fields as the test reads them: not a cease order, weapon 1 (missiles), the x, y, z
        // target, 8 rounds, dispersion 0.
        assertEquals(List.of(new FireMissionPayload(false, 1, x, 70, 1000, 8, 0)), fired);
        assertTrue(Sea.bar(cdt).startsWith("Frappe de missiles : 8 missile(s) sur [" + x + " 70 1000]"), Sea.bar(cdt));
        // Reopened, it keeps the last target; "Cessez-le-feu" sends the cease order and closes.
        press(GLFW_KEY_H);
        // The reopened screen shows the last target's z.
        assertEquals("1000", boxes().get(2).getValue());
        click(button("Cessez-le-feu", 0));
        assertNull(MC.screen);
        // The cease order carries true and all other fields zero.
        assertEquals(new FireMissionPayload(true, 0, 0, 0, 0, 0, 0), fired.get(1));
        assertEquals("Cessez-le-feu.", Sea.bar(cdt));

        // Submarine: missiles only, at most 6, the weapon button changes nothing.
        SubmarineEntity sub = Sea.spawn(ModEntities.SUBMARINE.get(), x + 0.5, 62.5, 300.5);
        PacketDistributor.serverPlayer = Sea.aboard(sub, "fc_sub");
        ride(sub, true);
        press(GLFW_KEY_H);
        // One click on the silo button still leaves missiles, because the submarine has no other
        // weapon.
        click(button("Silos", 0));
        assertTrue(button("Silos", 0).getMessage().getString().startsWith("Silos : missiles"));
        for (int i = 0; i < 6; i++) click(button("+", 0));
        click(button("FEU !", 0));
        // The third recorded payload, after the frigate's strike and cease order.
        var order = (FireMissionPayload) fired.get(2);
        assertEquals(1, order.weapon());
        assertEquals(6, order.rounds());
    }

    /** The bones of the entity's shipped model, as the dispatcher's draw through its registered renderer left them. */
    static VehicleModelInstance pose(VehicleEntity e) {
        // The draw runs first, so the instance fetched next holds the bone states that draw set.
        draw(e);
        return ((BasicVehicleRenderer) MC.getEntityRenderDispatcher().getRenderer(e)).instance(e);
    }

    static MultiBufferSource.BufferSource draw(Entity e) {
        var buf = new MultiBufferSource.BufferSource();
        // Draws at the origin with the entity's own yaw, partial tick 1 and a fresh pose stack.
        // The returned buffer lets the caller read the vertices per render type.
        MC.getEntityRenderDispatcher().render(e, 0, 0, 0, e.getYRot(), 1f, new PoseStack(), buf, 0xF000F0);
        return buf;
    }

    /**
     * Rotation angle of a unit quaternion: 2 acos |w|. The min keeps float error out of acos, and
     * abs folds q and -q together, so the result stays in 0 to π. A 250 degree turn therefore
     * reads as 110.
     */
    static float angle(BoneState b) { return 2 * (float) Math.acos(Math.min(1, Math.abs(b.rotation.w))); }

    static void tickUntil(java.util.function.BooleanSupplier done) {
        // At most 400 server ticks, stopping early once done holds; the assert fails if it never
        // does.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Sea.tick(1);
        assertTrue(done.getAsBoolean());
    }

    @Test
    void eachRendererRunsAndSetsItsBones() {
        int x = Sea.patch(), z = 0;
        // Every type has its registered renderer and draws without failing.
        Map<String, String> kinds = new TreeMap<>();
        for (var id : ENTITY_TYPE.keySet()) {
            // Only this mod's types, one every 60 blocks along z.
            if (!id.getNamespace().equals(PaxNaval.MODID)) continue;
            Entity e = Sea.spawn(ENTITY_TYPE.get(id), x + 0.5, 62.5, z += 60);
            draw(e);
            // Each ship's model is shipped and its renderer moves it: the chain is stowed.
            if (e instanceof VehicleEntity v) assertEquals(0.001f, pose(v).getBone("move_anchor_chain").yScale, id.toString());
            // A TreeMap sorts the ids, so the expected map string below is in alphabetical order.
            kinds.put(id.getPath(), MC.getEntityRenderDispatcher().getRenderer(e).getClass().getSimpleName().replace("Renderer", ""));
            e.discard();
        }
        assertEquals("{cargo_ship=NavalShip, corvette=NavalShip, ferry=LandingCraft, frigate=NavalShip, interceptor=Interceptor, "
                + "lcu=LandingCraft, lhd=LandingCraft, patrol_boat=NavalShip, peniche=NavalShip, submarine=NavalShip, "
                + "tanker=Tanker, torpedo=Torpedo, trawler=Trawler}", kinds.toString());

        // Anchor and chain, propellers and rudder, from a sailing then anchored patrol boat.
        PatrolBoatEntity boat = Sea.spawn(ModEntities.PATROL_BOAT.get(), x + 0.5, 62.5, z += 100);
        ServerPlayer pilot = Sea.aboard(boat, "r_boat");
        VehicleModelInstance m = pose(boat);
        // At rest, the anchor shows at full height and the chain is flattened.
        assertEquals(List.of(1f, 0.001f), List.of(m.getBone("move_anchor").yScale, m.getBone("move_anchor_chain").yScale));
        // Twenty ticks with forward and right held give a nonzero propeller spin and rudder angle
        // to compare.
        boat.forwardInput = boat.rightInput = true;
        Sea.tick(20);
        m = pose(boat);
        float prop = boat.getPropellerRot(), rudder = boat.getRudderRot();
        assertTrue(prop != 0 && rudder != 0);
        // The two propellers turn in opposite directions about Z by the same angle, and the rudder
        // turns about Y.
        assertTrue(m.getBone("move_propeller").rotation.equals(new Quaternionf().rotationZ(prop), 1e-4f));
        assertTrue(m.getBone("move_propeller2").rotation.equals(new Quaternionf().rotationZ(-prop), 1e-4f));
        assertTrue(m.getBone("move_rudder").rotation.equals(new Quaternionf().rotationY(rudder), 1e-4f));
        boat.forwardInput = boat.rightInput = false;
        Sea.act(pilot, LandingCraftActionPayload.ANCHOR);
        tickUntil(() -> boat.getAnchorProgress(1f) >= 1f);
        m = pose(boat);
        // Once anchored, the anchor and chain bones swap scales.
        assertEquals(List.of(0.001f, 1f), List.of(m.getBone("move_anchor").yScale, m.getBone("move_anchor_chain").yScale));

        // Frigate and tanker ladders (lowered at first) go up after K, down to 6 %; the trawler net goes out.
        for (EntityType<? extends NavalVehicleEntity> t : List.of(ModEntities.FRIGATE.get(), ModEntities.TANKER.get(), ModEntities.TRAWLER.get())) {
            NavalVehicleEntity ship = Sea.spawn(t, x + 0.5, 62.5, z += 100);
            ServerPlayer cdt = Sea.aboard(ship, "r_" + EntityType.getKey(t).getPath());
            boolean net = ship instanceof TrawlerEntity;
            String bone = net ? "move_net" : "move_ladder";
            // The net starts hidden (0.001) and the ladders start at full height.
            assertEquals(net ? 0.001f : 1f, pose(ship).getBone(bone).yScale, bone);
            Sea.act(cdt, LandingCraftActionPayload.TOGGLE_RAMP);
            Sea.tick(200);
            BoneState b = pose(ship).getBone(bone);
            assertEquals(net ? 1f : 0.06f, b.yScale, 1e-4, bone);
            // The net's x and z scales multiply to 1, so when it is out it keeps its area while
            // its shape changes.
            if (net) assertEquals(1f, b.xScale * b.zScale, 1e-4);
            ship.discard();
        }

        // Submarine masts: up and shown at the surface.
        SubmarineEntity sub = Sea.spawn(ModEntities.SUBMARINE.get(), x + 0.5, 62.5, z += 100);
        Sea.tick(100);
        BoneState masts = pose(sub).getBone("move_masts");
        assertTrue(masts.visible);
        assertEquals(1f, masts.yScale, 1e-4);

        // Landing craft with doors (CB90 hull): at full ramp progress the doors are open 135 degrees as
        // mirrors, the ramp down 90 outward, the ladder turned 250.
        LandingCraftEntity cb = new LandingCraftEntity(ModEntities.LCU.get(), Sea.level(), LandingCraftSpec.CB90);
        cb.setPos(x + 0.5, 62.5, z += 100);
        Sea.level().addFreshEntity(cb);
        Sea.act(Sea.aboard(cb, "r_cb90"), LandingCraftActionPayload.TOGGLE_RAMP);
        tickUntil(() -> cb.getRampProgress(1f) >= 1f);
        m = pose(cb);
        BoneState dp = m.getBone("move_door_p"), dn = m.getBone("move_door_n"), ramp = m.getBone("move_ramp");
        assertEquals(Math.toRadians(135), angle(dp), 1e-3);
        assertEquals(Math.toRadians(135), angle(dn), 1e-3);
        // Mirrored doors: equal x components and opposite z components of their rotations, with z
        // nonzero so the turn is not only about x.
        assertTrue(dp.rotation.x == dn.rotation.x && dp.rotation.z == -dn.rotation.z && dp.rotation.z != 0);
        assertEquals(Math.PI / 2, angle(ramp), 1e-3);
        assertTrue(ramp.rotation.x < 0, "opens outward unless inverted");
        // The 250 degree turn reads as 110 through angle, which folds to at most 180.
        assertEquals(Math.toRadians(360 - 250), angle(m.getBone("move_ladder")), 1e-3);
        cb.discard();

        // Stowed vehicles, SuperbWarfare's own too, are drawn by their renderers at their slot, turned with the hull.
        LandingCraftEntity lcu = Sea.spawn(ModEntities.LCU.get(), x + 0.5, 62.5, z += 100);
        // The saved hull is given a PaxStowed list of two one-unit vehicles in columns 0 and 1,
        // then loaded back.
        CompoundTag tag = lcu.saveWithoutId(new CompoundTag());
        ListTag stowed = new ListTag();
        for (String type : List.of("superbwarfare:truck", "paxnaval:interceptor")) {
            CompoundTag one = new CompoundTag();
            one.putString("Type", type);
            one.putInt("Units", 1);
            one.putInt("Col", stowed.size());
            stowed.add(one);
        }
        tag.put("PaxStowed", stowed);
        SbwVehicleEntity.type("truck", VehicleType.LAND, 2.5f, 2f);
        lcu.load(tag);
        lcu.setYRot(30f);
        draw(lcu);
        for (int col = 0; col < 2; col++) {
            Entity dummy = lcu.getClientDummies().get(col).entity();
            assertInstanceOf(BasicVehicleRenderer.class, MC.getEntityRenderDispatcher().getRenderer(dummy));
            // Each dummy must stand at its slot's local point carried through the hull's
            // transform, and carry the hull's 30 degree yaw.
            double[] slot = lcu.getSpec().slotLocal(0, col, 1);
            var p = lcu.transformPosition(lcu.getVehicleTransform(1f), slot[0], slot[1], slot[2]);
            assertEquals(new Vec3(p.x, p.y, p.z), dummy.position());
            assertEquals(30f, dummy.getYRot());
        }
        // A stowed vehicle whose renderer fails leaves the pose stack as the hull found it.
        MC.getEntityRenderDispatcher().register(SbwVehicleEntity.type("odd", VehicleType.LAND, 2.5f, 2f), ctx -> new EntityRenderer<Entity>(ctx) {
            public ResourceLocation getTextureLocation(Entity e) { return null; }
            @Override public void render(Entity e, float y, float t, PoseStack ps, MultiBufferSource b, int l) { throw new IllegalStateException(); }
        });
        // Renames the first stowed entry in the tag that load reads again.
        stowed.getCompound(0).putString("Type", "superbwarfare:odd");
        lcu.load(tag);
        PoseStack ps = new PoseStack();
        MC.getEntityRenderDispatcher().render(lcu, 0, 0, 0, 30f, 1f, ps, new MultiBufferSource.BufferSource(), 0xF000F0);
        // clear reports true only when the pose stack is back at its starting depth.
        assertTrue(ps.clear(), "pose stack balanced");

        // Interceptor gyros: dark when off; on, they take turns every 3 ticks, always lit.
        InterceptorEntity icp = Sea.spawn(ModEntities.INTERCEPTOR.get(), x + 0.5, 62.5, z += 100);
        ServerPlayer ip = Sea.aboard(icp, "r_icp");
        m = pose(icp);
        assertFalse(m.getBone("move_gyro_a").visible || m.getBone("move_gyro_b").visible);
        // On the interceptor, this action code switches the gyros on.
        Sea.act(ip, LandingCraftActionPayload.LAUNCH_HELI);
        // Sets tickCount by hand so the alternation is read at chosen ticks without running the
        // server.
        icp.tickCount = 3;
        m = pose(icp);
        assertTrue(!m.getBone("move_gyro_a").visible && m.getBone("move_gyro_b").visible && m.getBone("move_gyro_a").illuminated);
        icp.tickCount = 5;
        assertTrue(pose(icp).getBone("move_gyro_a").visible);

        // Tanker hoses: one catenary strip (2 passes x 41 points x 2) per served vehicle.
        TankerEntity tanker = Sea.spawn(ModEntities.TANKER.get(), x + 0.5, 62.5, z += 100);
        ServerPlayer tp = Sea.aboard(tanker, "r_tanker");
        // An interceptor with no energy 12 blocks from the tanker gives the tanker a vehicle to
        // serve.
        Sea.spawn(ModEntities.INTERCEPTOR.get(), x + 12.5, 62.5, z).setEnergy(0);
        assertEquals(6, draw(tanker).vertices(RenderType.leash()).size(), "the hull's 6 bones, no hose");
        Sea.act(tp, LandingCraftActionPayload.LAUNCH_HELI);
        // Waits until any of the four hose targets is set, meaning a vehicle is being served.
        tickUntil(() -> tanker.target(0) >= 0 || tanker.target(1) >= 0 || tanker.target(2) >= 0 || tanker.target(3) >= 0);
        // One served vehicle adds 164 leash vertices to the hull's 6, for 170 in total.
        assertEquals(6 + 164, draw(tanker).vertices(RenderType.leash()).size());
    }

    @Test
    void torpedoRendererEmitsBodyAndBlades() {
        int x = Sea.patch();
        TorpedoEntity t = Sea.spawn(ModEntities.TORPEDO.get(), x + 0.5, 60.5, 0.5);
        t.setDeltaMovement(new Vec3(1, 0, 0));
        var buf = draw(t);
        // The texture must be packaged at the path the render type uses.
        assertNotNull(ClientTest.class.getResource("/assets/paxnaval/textures/entity/torpedo.png"));
        List<BufferBuilder.Vertex> vs = buf.vertices(RenderType.entityCutoutNoCull(PaxNaval.loc("textures/entity/torpedo.png")));
        // Body: 5 profile segments x 8 sides x 4; blades: 2 discs x 4 blades x 4.
        assertEquals(160 + 32, vs.size());
        // Heading +X: the nose (z 1.6 along the torpedo) lies along world +X, raised by 0.25.
        assertEquals(1.6f, vs.get(0).x, 1e-4);
        // The first vertex is the nose tip.
        assertEquals(0.25f, vs.get(0).y, 1e-4);
        // Only the blade vertices, 160 to 191; their smallest x is the rear disc behind the body.
        assertEquals(-1.68f, vs.subList(160, 192).stream().map(v -> v.x).min(Float::compare).get(), 1e-3, "rear blade disc");
        t.discard();
    }
}
