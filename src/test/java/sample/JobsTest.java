package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sample.Host.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @Test
    public void job01Start() throws Exception {
        GameCanvas game = start();
        assertTrue(game.state == game.stateBoot || game.state == game.stateSplash);
        paint();
        await(() -> game.state == game.stateLogo);
        paint();
        await(() -> game.state == 0 && game.currentMusicId == 3);
        paint();
        press(SELECT);
        assertEquals(game.stateWaitInput, game.state);
        assertEquals(1, game.currentMusicId);
    }
}
