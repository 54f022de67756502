package com.peldaria.robot;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

public class RobotManager {

	public void moveMouse(int x, int y) throws Exception {

		Robot robot = new Robot();
		robot.setAutoWaitForIdle(true);

		robot.mouseMove(0, 0);
		robot.delay(500);
		robot.waitForIdle();

		robot.mouseMove(x, y);
		robot.waitForIdle();

	}

	public void clickMouse(String button) throws Exception {
		clickMouse(button, true);
	}

	public void clickMouse(String button, Boolean mouseRelease) throws Exception {

		int mouse;

		switch (button) {
		case "left":
			mouse = InputEvent.BUTTON1_MASK;
			break;
		case "right":
			mouse = InputEvent.BUTTON3_MASK;
			break;
		case "middle":
			mouse = InputEvent.BUTTON2_MASK;
			break;

		default:
			mouse = InputEvent.BUTTON1_MASK;
			break;

		}

		Robot robot = new Robot();
		robot.setAutoWaitForIdle(true);
		robot.delay(500);

		robot.mousePress(mouse);
		robot.delay(500);

		if (mouseRelease) {

			robot.mouseRelease(mouse);
			robot.delay(500);
		}

	}

	public void clickXY(int x, int y) throws Exception {

		moveMouse(x, y);
		clickMouse("left");

	}

	public BufferedImage takeScreenshot() throws Exception {

		Robot robot = new Robot();
		BufferedImage screenShot = robot.createScreenCapture(new Rectangle(
				Toolkit.getDefaultToolkit().getScreenSize()));

		return screenShot;

	}

	public void dragFromXYToXY(int sourceX, int sourceY, int targetX,
			int targetY) throws Exception {

		moveMouse(sourceX, sourceY);
		clickMouse("left", false);
		mouseGlide(sourceX, sourceY, targetX, targetY, 1000, 30);

	}

	public void mouseGlide(int sourceX, int sourceY, int targetX, int targetY,
			int time, int steps) {
		try {
			Robot r = new Robot();
			double dx = (targetX - sourceX) / (double) steps;
			double dy = (targetY - sourceY) / (double) steps;
			double dt = time / (double) steps;
			for (int step = 1; step <= steps; step++) {
				Thread.sleep((int) dt);
				r.mouseMove((int) (sourceX + dx * step),
						(int) (sourceY + dy * step));
			}

			r.mouseRelease(InputEvent.BUTTON1_MASK);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void simulateMoveMovement(int x, int y) throws Exception {
		Robot robot = new Robot();
		robot.setAutoWaitForIdle(true);

		robot.delay(500);
		robot.waitForIdle();

		robot.mouseMove(x, y);
		robot.waitForIdle();

	}
}
