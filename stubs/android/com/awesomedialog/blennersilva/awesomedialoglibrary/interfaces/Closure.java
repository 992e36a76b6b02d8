/* Stand-in for AwesomeDialog's button callback (see AwesomeInfoDialog). */
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
