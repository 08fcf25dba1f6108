/*
 * Player actor that hops from planet to planet in the space-jump scene. It tracks the index of its
 * current planet and whether it is alive. moveTo only accepts the next index. It animates there in
 * space coordinates converted by the scene, and when the move ends or is removed it tells that
 * planet the person has landed. jumpOutOfPlanet kills the person, who flies toward a screen point
 * while shrinking and spinning, and restart undoes all of this. The body is drawn from a bitmap
 * holder loaded from the scene's leading-role file and registered as a scene resource.
 */
package lorveRel.belvizo.avatar.gameSpaceJump;

import android.graphics.Canvas;

import com.badlogic.gdx.math.Interpolation;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.scence.Actor;
import lorveRel.belvizo.avatar.scence.actions.Action;
import lorveRel.belvizo.avatar.scence.actions.Actions;
import lorveRel.belvizo.avatar.screen.Screen;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.BitMapManager;
import lorveRel.belvizo.util.ImageLoaderFun;
import lorveRel.belvizo.util.pools.Pools;

public class Person extends Actor implements Scene.UseResource {
    private static final int width = 89;
    private static final int height = 148;

    private static final String deathMoveMark = "deathJump";
    private static final String goodMoveMark = "GoodJump";
    /**
     * −1 means not on any planet yet, so the first valid moveTo index is 0.
     */
    int onPlanetIndex = -1;
    boolean isAlive = true;
    SpaceJumpScene spaceJump;

    public Person(Screen screen, final SpaceJumpScene spaceJump) {
        super(screen);
        BitMapManager manager = screen.view.bitMapManager;
        personBitmap = new ImageLoaderFun.BitmapHolder(spaceJump.leadingRoleFullPath, manager, width, height);
        setSize(width, height);
        setTouchable(-1);
        setOrigin(0.5f * width, 0.5f * height);
        this.spaceJump = spaceJump;
        setMarkDirtyAuto(true);
        restart();
    }

    //skip不是下标index，而是skip = lastIndex + 1 - newIndex；人已死亡时为Integer.MIN_VALUE
    public int moveTo(int index) {
        // Worked cases with onPlanetIndex 2: index 3 gives 0 and moves; index 5 gives 3 + 1 − 5 =
        // −2; index 1 gives 2. A skip other than 0 leaves the position and index unchanged.
        int skip = 0;
        if (!isAlive) {
            skip = Integer.MIN_VALUE;
        } else if (index != onPlanetIndex + 1) {
            skip = onPlanetIndex + 1 - index;
        } else {
            // Removing the previous move triggers its removed callback while onPlanetIndex still
            // holds the old index. That index is only updated at the end, so the interrupted move
            // still notifies the planet it was heading to.
            removeAction(goodMoveMark);
            float startHeight = spaceJump.getPlanet(-1).getHeight();
            Actor planet = spaceJump.getPlanet(index);
            float dstX = 240 - getWidth() / 2;
            // For example, with startHeight 100 and index 2: 100 + 400 + 148 = 648, then +150
            // gives 798 for a plain planet or +100 gives 748 for a TransPlanet.
            float dstY = startHeight + index * 200 + height;
            if (planet instanceof TransPlanet) {
                // Centres the person over the planet's column in steps of 120. Column 1 gives 120
                // × 1.5 − 89 / 2 = 135.5. A plain planet uses 240 − 44.5 = 195.5.
                dstX = 120 * (((TransPlanet) planet).getColumnIndex() + 0.5f) - getWidth() / 2;
                dstY += 100;
            } else {
                dstY += 150;
            }
            // The pooled vector is freed right after use, so no Vector2 is kept past this block.
            Vector2 point = Pools.obtain(Vector2.class);
            point.set(dstX, dstY);
            spaceJump.spaceToActor(point);
            dstX = point.x;
            dstY = point.y;
            Pools.free(point);
            Action move = Actions.sequence(Actions.moveTo(dstX, dstY, 0.15f, Interpolation.pow2Out), moveOverCallBack);
            addAction(move, goodMoveMark);
            onPlanetIndex = index;
        }
        return skip;
    }

    public int getOnPlanetIndex() {
        return onPlanetIndex;
    }

    public boolean isAlive() {
        return isAlive;
    }

    Vector2 temp = new Vector2();

    public boolean personIsInScreen() {
        temp.set(0, getHeight());
        localToScreen(temp);
        // 800 is the screen bound compared against. The point tested is the local point
        // (0, getHeight()) after conversion to screen coordinates.
        return temp.y < 800;
    }

    /**
     * Runs at the end of the move sequence and also whenever the action is removed, so the planet
     * hears about the landing even when the move is cut short.
     */
    private Action moveOverCallBack = new Action() {
        @Override
        public boolean act(float delta) {
            execute();
            return true;
        }

        @Override
        public void removed(Action parentAction) {
            super.removed(parentAction);
            execute();
        }

        private void execute() {
            Actor planet = spaceJump.getPlanet(onPlanetIndex);
            if (planet instanceof Planet) {
                ((Planet) planet).personMovedOn();
            }
        }

    };

    public void jumpOutOfPlanet(float screenX, float screenY) {
        if (!isAlive)
            return;

        // Marked dead before the move is removed, so any later moveTo returns Integer.MIN_VALUE.
        // The removal still fires moveOverCallBack for the current planet.
        isAlive = false;
        removeAction(goodMoveMark);//移除跳到ｐｌａｃｅｔ的动作．
        Vector2 jumpTo = Pools.obtain(Vector2.class);
        jumpTo.set(screenX, screenY);
        // Converted from screen to local and then to parent coordinates, because moveTo on an
        // actor takes parent coordinates. The integer halves 44 and 74 are subtracted so the
        // body's centre heads for the point.
        screenToLocal(jumpTo);
        localToParent(jumpTo);
        jumpTo.sub(width / 2, height / 2);
        // Transform is switched on so the scale and rotation below take effect. restart switches
        // it off again.
        setTransform(true);
        addAction(Actions.moveTo(jumpTo.x, jumpTo.y, 1.5f, Interpolation.pow3Out), deathMoveMark);
        addAction(Actions.scaleTo(0, 0, 1.5f, Interpolation.pow2Out), deathMoveMark);
        // The spin starts after 0.3 s and lasts 1.2 s, so it ends together with the 1.5 s move and
        // shrink.
        addAction(Actions.sequence(Actions.delay(0.3f), Actions.rotateTo(360 + 110, 1.2f)), deathMoveMark);
        Pools.free(jumpTo);
    }

    ImageLoaderFun.BitmapHolder personBitmap;


    public void setSpacePosition(float x, float y) {
        Vector2 p = Pools.obtain(Vector2.class);
        p.set(x, y);
        spaceJump.spaceToActor(p);
        // After conversion, y is shifted by the sprite height of 148.
        setPosition(p.x, p.y - height);
        Pools.free(p);
    }

    public void restart() {
        // Cancels both a landing move and the death animation before the fields are reset, so
        // neither keeps running after a restart.
        removeAction(goodMoveMark, deathMoveMark);
        isAlive = true;
        onPlanetIndex = -1;
        // Space x of 240 − 44.5 = 195.5 with y 50, the same start point on every restart.
        setSpacePosition(480 / 2 - width / 2f, 50);
        setTransform(false);
        setScale(1, 1);
        setRotation(0);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (personBitmap != null) {
            personBitmap.draw(canvas);
        }
    }

    @Override
    public void registeResource(Scene scene) {
        // Hands the bitmap holder to the scene's resource list.
        scene.addResource(personBitmap);
    }
}
