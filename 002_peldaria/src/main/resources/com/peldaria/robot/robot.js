// Globals of a test script for the desktop (robotClient, bound by MobileJSClient).
var __global = this;

// Makes global functions that call the methods of the same name on a Java object.
function __delegate(target, names) {
	for (var i = 0; i < names.length; i++) {
		(function (name) {
			__global[name] = function () {
				return target[name].apply(target, arguments);
			};
		})(names[i]);
	}
}

__delegate(robotClient, ["startUX", "clickXY", "takeScreenshot", "saveScreenshot", "findImageXY", "drawCircle",
	"setImgComparisonType", "setImgComparisonThreshold", "getImageComparisonType",
	"getAllImageComparisonTypes"]);
