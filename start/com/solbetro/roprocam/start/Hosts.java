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
            File sd = System.getProperty("camera.sd") != null ? new File(System.getProperty("camera.sd")) : Files.createTempDirectory("camera-sd").toFile();
            camera = new CameraServer(mode.equals("none") ? "nvt" : mode, sd);
            cameraPort = freePort();
            vendor = new VendorServer(VendorServer.firmwareZip(Files.createTempDirectory("vendor-fw").toFile(), "C3625_V1.0.3"));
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
        if (mode.equals(camera.mode) && camera.isRunning() != mode.equals("none"))
            return;
        camera.stop();
        camera.mode = mode;
        if (!mode.equals("none"))
            camera.start(cameraPort);
    }

    /** A free port and the one after it (the camera's notification socket), below the range of outgoing connections. */
    private static int freePort() throws IOException
    {
        int port = 20000 + 2 * new java.util.Random().nextInt(6000);
        try (ServerSocket s = new ServerSocket(port); ServerSocket next = new ServerSocket(port + 1))
        {
            return port;
        }
        catch (java.net.BindException e)
        {
            return freePort();
        }
    }
}
