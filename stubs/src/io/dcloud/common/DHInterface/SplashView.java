// Stand-in for DCloud's SplashView: the splash-view type the callers name as startApp's splash class;
// the stand-in shows no splash.
package io.dcloud.common.DHInterface;

public interface SplashView {
}
