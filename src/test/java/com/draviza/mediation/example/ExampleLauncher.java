/*
 * Runs ExampleActivity against MediationServerStub and prints the server's answer. The base URL is
 * set before the activity is built, because onCreate sends its request to ApiEndpoint.CONFIG.
 */
package com.draviza.mediation.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviza.mediation.request.ApiEndpoint;
import com.draviza.mediation.server.MediationServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example on Robolectric against the stand-in server: mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher
{
    @Test
    public void run() throws Exception
    {
        MediationServerStub server = new MediationServerStub();
        ApiEndpoint.setBaseUrl(server.getBaseUrl());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Polls at most 1000 times with a 10 ms sleep, which is about 10 seconds of sleeping. The
        // loop stops as soon as either callback sets serverAnswer.
        for (int i = 0; i < 1000 && activity.serverAnswer == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Server answered: " + activity.serverAnswer);
        // Stopped before the assertion, so the server is shut down even when no answer came.
        server.stop();
        assertNotNull(activity.serverAnswer);
    }
}
