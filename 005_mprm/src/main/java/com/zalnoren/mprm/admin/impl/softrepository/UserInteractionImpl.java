/*
 * Exposes a repository task's pending question, with its subject, text, send time and answer
 * options, taken from a UsersInteractionInfo. RepositoryTaskImpl.setUserInteraction creates it.
 * When an option is chosen, it first sets the task back to status 0, then sends the option text
 * with the task and session ids to the repository admin.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.task.UserInteraction;
import com.zalnoren.mprm.data.softrepository.UsersInteractionInfo;

import java.util.Date;

/**
 * Object describing the user interaction.
 */
public class UserInteractionImpl implements UserInteraction {

  protected UsersInteractionInfo uiinfo;
  protected RepositoryTaskImpl task;
  protected SoftwareRepositoryImpl sr;
  
  public UserInteractionImpl(UsersInteractionInfo uiinfo, RepositoryTaskImpl task,
      SoftwareRepositoryImpl sr) {
    this.uiinfo = uiinfo;
    this.task = task;
    this.sr = sr;
  }
  
  public String getSubject() {
    return uiinfo.subject;
  }

  public String getText() {
    return uiinfo.text;
  }

  public Date getTime() {
    // sentTime is taken as milliseconds since the epoch, which is what the Date constructor
    // expects.
    return new Date(uiinfo.sentTime);
  }

  public String[] getUserOptions() {
    return uiinfo.options;
  }
  
  public void setSelectedOptionIndex(int optionIndex) throws SoftwareRepositoryException {
    // the task runs again once an option is chosen
    task.setTaskStatus(0);
    // The option's text, not its index, is sent, looked up in the same array that getUserOptions
    // returns.
    sr.radmin.interactionResponse(uiinfo.taskID, uiinfo.sessionID,
                                  uiinfo.options[optionIndex]);
  }
  
}
