package de.quarotor.geile_karre;

import static de.quarotor.geile_karre.PortalSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
	}

	@Test
	public void launcherStartShowsFirstPageLoggedOut() throws Exception {
		Home home = PortalSupport.startHome().get();
		int[] ids = {R.id.btnMagazin, R.id.btnForum, R.id.btnSuche, R.id.btnTreffen, R.id.btnHilfe,
				R.id.btnFotos, R.id.btnNice, R.id.btnAnzeigen, R.id.btnLogin};
		String[] words = {"Magazin", "Forum", "Suche", "Treffen", "Hilfe", "Fotos", "Nice", "Anzeigen", "Login"};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) home.findViewById(ids[i]);
			assertEquals(words[i], button.getText().toString());
			assertTrue(button.isShown());
		}
		Button login = (Button) home.findViewById(R.id.btnLogin);
		assertEquals(R.drawable.homebtnred, shadowOf(login.getBackground()).getCreatedFromResId());
		assertEquals("", ((TextView) home.findViewById(R.id.txtPNCount)).getText().toString());
	}
}
