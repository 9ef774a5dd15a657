package com.solbetro.roprocam.start;

import com.solbetro.stub.CameraServer;
import com.solbetro.stub.VendorServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Starts the stand-ins on this machine, once per JVM, and points the app's address settings at them:
 * the dash camera (nvt or mstar mode, over a temporary SD folder) and the maker's web server.
 */
public class Hosts
{
    public static CameraServer camera;
    public static VendorServer vendor;
    private static int cameraPort;

    public static synchronized void start(String mode) throws IOException
    {
        if (camera == null)
        {
            File sd = Files.createTempDirectory("camera-sd").toFile();
            camera = new CameraServer(mode.equals("none") ? "nvt" : mode, sd);
            cameraPort = freePort();
            vendor = new VendorServer(null);
            int vendorPort = freePort();
            vendor.start(vendorPort);
            String local = "127.0.0.1:";
            System.setProperty("camera.nvt.address", local + cameraPort);
            System.setProperty("camera.nvt.notify.port", String.valueOf(cameraPort + 1));
            System.setProperty("camera.mstar.address", local + cameraPort);
            System.setProperty("camera.jieli.address", "127.0.0.1");
            System.setProperty("vendor.fw.address", local + vendorPort);
            System.setProperty("vendor.push.address", local + vendorPort);
            System.setProperty("vendor.feedback.address", local + vendorPort);
        }
        camera.stop();
        camera.mode = mode;
        if (!mode.equals("none"))
            camera.start(cameraPort);
    }

    private static int freePort() throws IOException
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            // the camera's notification socket takes the next port
            return s.getLocalPort() % 2 == 0 ? s.getLocalPort() : freePort();
        }
    }
}
