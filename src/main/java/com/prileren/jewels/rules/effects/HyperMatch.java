/*
 * Plays the hyper gem's board-wide match. A pooled action marks the hyper gem and its partner,
 * then sends a particle curve from the hyper gem to each unmatched, non-object gem of the
 * partner's colour, or to each non-hyper gem when the partner is also hyper. Each target is marked
 * matched at once, but its trigger, split and cell flip wait until its curve's travel time has
 * passed, plus a stagger for flame and lightning gems. Input stays disabled and the board masked
 * from init until every curve has removed itself. Then complete gives back the tokens and gem
 * references taken in init.
 */
package com.prileren.jewels.rules.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.prileren.jewels.assets.Assets;
import com.prileren.jewels.assets.Audios;
import com.prileren.jewels.entities.Board;
import com.prileren.jewels.entities.Cells;
import com.prileren.jewels.entities.Gem;
import com.prileren.jewels.math.Bezier;
import com.prileren.jewels.scenes.GameStage;
import com.prileren.jewels.scenes.actions.PlaySoundAction;

class HyperMatch {
    /**
     * Path shapes in a unit frame: each starts at the origin and ends on the x axis, so
     * createCurve can scale and rotate it until the end lands on the target gem.
     */
    private static Bezier[] beziers = {
            Bezier.quadratic(0, 0, 35.32f, 64.17f, 83.49f, 0),
            Bezier.quadratic(0, 0, 52.26f, 9.71f, 121.04f, 0),
            Bezier.quadratic(0, 0, 84.53f, -132.21f, 267.88f, 0),
            Bezier.cubic(0, 0, 135, 129, 187.31f, -135.46f, 325.00f, 0),
            Bezier.cubic(0, 0, 199.86f, -52.03f, 217.12f, 73.39f, 332.21f, 0),
            Bezier.cubic(0, 0, 186.71f, -195.04f, 202.98f, 234.66f, 429.28f, 0),
    };

    /**
     * End x of the curve at the same index in beziers; createCurve divides the real distance by it
     * to get the scale, e.g. a 167 px hop on the first curve gives 167 / 83.49 = 2.0.
     */
    private static float[] lengths = {
            83.49f, 121.04f, 267.88f, 325.00f, 332.21f, 429.28f
    };

    /**
     * Shared by every Curve; particles come back here when they die or when their Curve is reset.
     * 1024 is only the initial capacity.
     */
    private static Pool<Particle> pool = new Pool<Particle>(1024) {
        @Override
        protected Particle newObject() {
            return new Particle();
        }
    };

    /**
     * Init marks the gems right away, but the board-wide sweep in begin waits for the board's next
     * act; the hyper sound plays immediately.
     */
    public static void trigger(Gem hyper, Gem source, boolean maybeSwap) {
        HyperMatchAction action = Actions.action(HyperMatchAction.class);
        action.init(hyper, source, maybeSwap);
        hyper.board().addAction(action);
        Audios.playSound(Audios.EffectHyper);
    }

    private static class Particle {
        public float x;
        public float y;
        public int type;
        /**
         * Starts slightly negative so a new particle stays hidden for up to 0.05 s; the particle
         * dies once age reaches life.
         */
        public float age;
        public float life;
    }

    /**
     * One trail of particles from the hyper gem toward one target, drawn relative to the actor
     * position. Once emission is over and all particles are gone, it removes and frees itself, and
     * that is how HyperMatchAction learns it is done.
     */
    private static class Curve extends Actor implements Pool.Poolable {
        /**
         * Unordered array: removeIndex moves the last item into the gap instead of shifting the
         * rest.
         */
        Array<Particle> particles = new Array<Particle>(false, 128, Particle.class);
        private Bezier bezier;
        private float scale;
        private float rotation;
        private float travelTime;

        private TextureRegion region0;
        private TextureRegion region1;
        private float time;
        /**
         * Number of particles emitted so far, compared with time * 350 so the emission rate does
         * not depend on frame length.
         */
        private int count;

        @Override
        public void reset() {
            // Live particles go back to the shared pool before the curve itself is reused.
            Object[] items = this.particles.items;
            for (int i = 0, len = this.particles.size; i < len; i++) {
                pool.free((Particle) items[i]);
            }
            this.particles.clear();
            this.region0 = this.region1 = null;
            this.time = 0;
            this.count = 0;
        }

        public void updateAssets() {
            this.region0 = Assets.effect().findRegion("hyper_particle", 0);
            this.region1 = Assets.effect().findRegion("hyper_particle", 1);
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            Object[] items = this.particles.items;
            for (int i = 0, len = this.particles.size; i < len; i++) {
                Particle particle = (Particle) items[i];
                particle.age += delta;
                if (particle.age >= particle.life) {
                    // Because the array is unordered, the last particle now sits at i; stepping i
                    // and len back makes the loop check it next.
                    this.particles.removeIndex(i);
                    pool.free(particle);
                    i--;
                    len--;
                }
            }

            // time stops advancing once it passes travelTime, so the emission phase ends and the
            // curve waits only for its remaining particles to die.
            if (this.time <= this.travelTime) this.time += delta;
            if (this.time <= this.travelTime) {
                addParticles();
            } else if (this.particles.size <= 0) {
                // Leaves the curves group one child shorter; HyperMatchAction.act completes when
                // it reaches zero.
                this.remove();
                Pools.free(this);
            }
        }

        private void addParticles() {
            Vector2 point;
            // A running total, not a per-frame amount: at time 0.1 s want is 35, so a frame that
            // reaches 0.12 s adds particles 36 to 42 at one point.
            int want = (int) (this.time * 350);

            if (this.count < want) {
                // time / travelTime runs from 0 to 1 along the curve, so the emission point moves
                // from the hyper gem toward the target.
                point = this.bezier.apply(this.time / this.travelTime);
                // Scale stretches the unit curve to the real distance and rotation turns it toward
                // the target; the point is an offset from the actor position.
                point.mul(this.scale).rotate(this.rotation);
            } else {
                return;
            }

            // All particles of this frame start at the same curve point, spread by up to 5 px each
            // way.
            do {
                Particle particle = pool.obtain();
                particle.x = point.x + MathUtils.random(-5f, 5f);
                particle.y = point.y + MathUtils.random(-5f, 5f);
                // random(2) returns 0, 1 or 2, so about a third of particles use the large region0
                // sprite and the rest the small dot.
                particle.type = MathUtils.random(2) == 0 ? 0 : 1;
                particle.age = -MathUtils.random(0.05f);
                particle.life = MathUtils.random(0.3f) + 0.2f;

                // random(100) spans 0 to 100 inclusive, so about 2 in 101 particles become large
                // sparks thrown up to 20 px further out that live 0.3 to 0.5 s longer.
                if (MathUtils.random(100) < 2) {
                    particle.x += MathUtils.random(-20f, 20f);
                    particle.y += MathUtils.random(-20f, 20f);
                    particle.life += MathUtils.random(0.3f, 0.5f);
                    particle.type = 0;
                }

                this.particles.add(particle);
            } while (++this.count < want);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            // Particle coordinates are offsets from the actor; subtracting 18 and 2 centres the 36
            // px and 4 px sprites on them.
            float x = getX();
            float y = getY();
            Object[] items = this.particles.items;
            for (int i = 0, len = this.particles.size; i < len; i++) {
                Particle particle = (Particle) items[i];
                // Skips particles still in their negative-age delay.
                if (particle.age >= 0) {
                    if (particle.type == 0) {
                        batch.draw(this.region0, particle.x + x - 18, particle.y + y - 18, 36, 36);
                    } else {
                        batch.draw(this.region1, particle.x + x - 2, particle.y + y - 2, 4, 4);
                    }
                }
            }
        }
    }

    /**
     * Pooled through Actions.action and attached to the board; reset clears per-use state so a
     * reused instance starts with began and completed false.
     */
    private static class HyperMatchAction extends Action {
        /**
         * Holds every Curve of one sweep; the group is kept across pooled uses and emptied in
         * reset.
         */
        private Group curves = new Group();
        private Board board;
        private Gem hyper;
        private Gem source;
        private boolean triggerOnSwap;
        private float x;
        private float y;
        private boolean began;
        private boolean completed;
        /**
         * Tokens from disableInput and mask; complete hands back exactly these to undo this
         * action's hold.
         */
        private int inputToken;
        private int maskToken;

        @Override
        public void reset() {
            super.reset();
            this.board = null;
            this.hyper = null;
            this.source = null;
            this.began = this.completed = false;
            this.inputToken = this.maskToken = 0;
            this.curves.clear();
            this.curves.setPosition(0, 0);
        }

        public void init(Gem hyper, Gem source, boolean maybeSwap) {
            this.board = hyper.board();
            this.hyper = hyper;
            this.source = source;
            this.triggerOnSwap = maybeSwap;
            // Both references taken here are released only in complete.
            this.hyper.addRef();
            this.source.addRef();
            this.inputToken = GameStage.get().disableInput();
            this.maskToken = this.board.mask();

            hyper.front();
            // Only an unmatched gem is marked, split and flipped here; one already matched is left
            // as it is.
            if (!hyper.isMatched()) {
                hyper.setMatched(true);
                hyper.split(0.3f, 0);
                flip(hyper, 1.0f);
            }
            if (!source.isMatched()) {
                source.front();
                source.setMatched(true);
                source.split(0.3f, 0);
                // A non-hyper partner is triggered after 0.3 s with the hyper gem as cause; a
                // hyper partner is not triggered.
                if (source.type() != Gem.TYPE_HYPER) {
                    source.trigger(0.3f, hyper);
                }
                flip(source, 1.0f);
            }
        }

        @Override
        public boolean act(float delta) {
            // Once complete has run, the next call returns true so the board drops the action.
            if (this.completed) return true;

            // begin runs on the first act rather than in init, so the scan sees the board as it is
            // when the board first acts.
            if (!this.began) {
                begin();
                this.began = true;
            }

            // Also true right after begin when no gem qualified, in which case complete runs in
            // the same call.
            if (this.curves.getChildren().size == 0) {
                complete();
                this.completed = true;
            }

            return false;
        }

        private void begin() {
            float delay = 0;
            // Ends as the shortest travel time whenever at least one curve is made.
            float split = 5;
            int type = this.source.type();
            int color = this.source.color();
            boolean hyper = type == Gem.TYPE_HYPER;
            this.x = this.hyper.getCenterX();
            this.y = this.hyper.getCenterY();

            // Scans from row 7 down to row 0, each left to right; this order decides which special
            // gem gets which 0.4 s stagger step.
            for (int r = 8; --r >= 0; ) {
                for (int c = 0; c < 8; ++c) {
                    Gem gem = this.board.cell(c, r).gem();
                    if (gem == null || gem.isMatched() || gem.isObject()) continue;
                    // With a hyper partner every non-hyper gem qualifies; otherwise only gems of
                    // the partner's colour.
                    if (!(hyper ? gem.type() != Gem.TYPE_HYPER : gem.color() == color)) continue;
                    // After a swap with a flame or lightning gem, normal targets take on that type
                    // (lightning picks H or V at random), so they fire that effect when triggered.
                    if (this.triggerOnSwap) {
                        if (type == Gem.TYPE_FLAME) {
                            if (gem.type() == Gem.TYPE_NORMAL) gem.setType(Gem.TYPE_FLAME);
                        } else if (type == Gem.TYPE_LIGHTNING_H || type == Gem.TYPE_LIGHTNING_V) {
                            if (gem.type() == Gem.TYPE_NORMAL) {
                                gem.setType(MathUtils.randomBoolean() ? Gem.TYPE_LIGHTNING_H : Gem.TYPE_LIGHTNING_V);
                            }
                        }
                    }
                    float spawn;
                    boolean trigger = gem.type() == Gem.TYPE_LIGHTNING_H || gem.type() == Gem.TYPE_LIGHTNING_V
                            || gem.type() == Gem.TYPE_FLAME;
                    // Each flame or lightning target gets 0.4 s more than the previous one: the
                    // first 0.4 s, the second 0.8 s, and so on; other targets get none.
                    if (trigger) {
                        delay += 0.4f;
                        spawn = delay;
                    } else {
                        spawn = 0;
                    }
                    Curve curve = createCurve(gem, spawn);
                    this.curves.addActor(curve);

                    split = Math.min(split, curve.travelTime);
                }
            }

            // Added even when empty; complete removes it from the stage again.
            GameStage.get().addEffect(this.curves, 2);

            if (this.curves.getChildren().size > 0) {
                // Plays 0.3 s after the shortest travel time, the same offset createCurve uses for
                // a target's split.
                GameStage.get().addAction(PlaySoundAction.playSound(Audios.EffectCracker, split + 0.3f));
            }
        }

        private Curve createCurve(Gem dst, float delay) {
            Curve curve = Pools.obtain(Curve.class);
            curve.setPosition(this.x, this.y);
            curve.updateAssets();

            float dstCenterX = dst.getCenterX();
            float dstCenterY = dst.getCenterY();
            float dx = dstCenterX - this.x;
            float dy = dstCenterY - this.y;
            float len = (float) Math.sqrt(dx * dx + dy * dy);

            int idx = MathUtils.random(HyperMatch.lengths.length - 1);
            curve.bezier = HyperMatch.beziers[idx];
            // The unit curve ends at (lengths[idx], 0), so after this scale and the rotation below
            // it lands on dst's centre.
            curve.scale = len / HyperMatch.lengths[idx];
            // Converted from radians to degrees for Vector2.rotate.
            curve.rotation = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees;
            // Grows with the square root of distance: 100 px gives 10 / 60 ≈ 0.17 s, 400 px gives
            // 20 / 60 ≈ 0.33 s.
            curve.travelTime = (float) (Math.sqrt(len) / 60.0);

            // The delay shifts only the gem's timings; the curve starts emitting at once. The gem
            // is triggered when the curve arrives plus delay, splits 0.3 s later, and its cell
            // flips 0.2 s after that.
            dst.front();
            dst.setMatched(true);
            dst.split(curve.travelTime + 0.3f + delay, 20);
            dst.stay(curve.travelTime + 0.3f + delay);
            flip(dst, curve.travelTime + 0.5f + delay);
            dst.trigger(curve.travelTime + delay, this.hyper);

            return curve;
        }

        /**
         * Undoes the holds taken in init and removes the now-empty curves group from the stage.
         */
        private void complete() {
            this.curves.remove();
            this.hyper.releaseRef();
            this.source.releaseRef();
            this.board.unmask(this.maskToken);
            GameStage.get().enableInput(this.inputToken);
        }

        /**
         * Maps the gem's centre to a cell and does nothing when that cell is not on the board.
         */
        private void flip(Gem gem, float duration) {
            int u = Cells.u(gem.getCenterX());
            int v = Cells.v(gem.getCenterY());
            if (this.board.hasCell(u, v)) this.board.cell(u, v).match(duration);
        }
    }
}
