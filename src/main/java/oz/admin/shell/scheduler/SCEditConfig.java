/*
 * Lets an operator view and change the scheduler server's configuration from a console. The
 * configuration is fetched once through the client API, then each round prints it, offers every
 * known key for editing and prints the result. Nothing is sent until the operator confirms, and a
 * confirmed send ends the command. A failed fetch or a failed send ends the whole process.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;
import oz.util.SortProperties;

public class SCEditConfig extends ShellCommand {
  /**
   * Holds the fetched configuration. editConfig changes it in place and the same object is what
   * gets sent, so it is never refetched between rounds.
   */
  private SortProperties config;
  public void execute(ServerInfo serverInfo, Object api){
    OutterAPI  di = (OutterAPI)api;
    try{
      // Without a configuration there is nothing to show, so a failure here exits with status 1
      // before any prompt appears.
      config = di.getSchedulerConfig(serverInfo);
    }
    catch(SchedulerException e){
      out.println("<ERROR> Can't get Scheduler Server Configuration. :\n"+e.getMessage());
      System.exit(1);
    }
    out.println("**** Edit a configuration of OZ-Scheduler.");
    do{
      {
        out.println("\n---- Current OZ Scheduler Server Configuration ----");
        printConfig();      
        out.println("\n\n[Enter] : No Change, [/q] : Quit\n");
        editConfig();
        out.println("\n---- New OZ Scheduler Server Configuration ----");
        printConfig();      
      }
      String yn;
      // Only "y" or "n", in either case, leaves this question; any other answer, including an
      // empty one, asks again.
      while(true){
        out.print("\nDo you send this configuration to OZ-Scheduler Server? [y/n] :");
        yn = readInput();
        if(yn.equalsIgnoreCase("y")){
          try{
            // The whole properties object is sent, unchanged keys included.
            di.setSchedulerConfig(serverInfo, config);
          }
          catch(SchedulerException e){
            out.println("<ERROR> Can't edit Scheduler Server Configuration. :\n"+e.getMessage());
            System.exit(1);
          }
          out.println("\nSuccessfully set Scheduler Server Configuration.");
          // Returning here is the only normal exit from the outer loop.
          return;
        }
        else if(yn.equalsIgnoreCase("n")){
          // This leaves only the question loop, so the outer loop starts another edit round on the
          // already edited object, and the rejected edits now show as the current values.
          break;
        }
      }
    }while(true);
  }
  
  /**
   * printConfig only reads keys. The mailing keys and ErrorNotifyToSender fall back to an empty
   * string when absent; the other keys are passed no default.
   */
  private final void printConfig(){
    out.println("\n*** Part of Scheduler\n");
      out.println("Scheduler Server Port : "+config.getProperty("SchedulerPort"));
      out.println("Notiry Error To The Mail Sender : "+config.getProperty("ErrorNotifyToSender",""));
    out.println("\n*** Part of repository\n");
      out.println("Scheduled Task File Repositry Path : "+config.getProperty("SchedulingInfoFilePath"));
      out.println("Temporary Repositry Path : "+config.getProperty("TempRepositoryFilePath"));
      out.println("Published File Repositry Root Path : "+config.getProperty("RepositoryFileRootPath"));
      out.println("External Program File Repositry Path : "+config.getProperty("ExternalProgramFilePath"));      
    out.println("\n*** Part of mailing\n");    
      out.println("SMTP Server : "+config.getProperty("SMTPServer",""));
      out.println("SMTP Server Port : "+config.getProperty("SMTPServerPort",""));    
      out.println("Sending Mail Address : "+config.getProperty("MailFrom",""));    
  }
  
  /**
   * editConfig asks for the keys in the same order printConfig shows them. An empty answer leaves
   * a key untouched, and any other text is stored as typed, with no check that a port is numeric
   * or that the flag is true or false.
   */
  private final void editConfig(){
    out.println("\n*** Part of Scheduler\n");
      out.print("New Scheduler Server Port : ");
      String property = readInput();
      if(!property.equals("")) config.put("SchedulerPort", property);
      
      out.print("New Notiry Error To The Mail Sender (true / false) : ");
      property = readInput();
      if(!property.equals("")) config.put("ErrorNotifyToSender", property);
      
    out.println("\n*** Part of repository\n");
      out.print("New Scheduled Task File Repositry Path : ");
      property = readInput();
      if(!property.equals("")) config.put("SchedulingInfoFilePath", property);
      
      out.print("New Temporary Repositry Path : ");
      property = readInput();
      if(!property.equals("")) config.put("TempRepositoryFilePath", property);
      
      out.print("New Published File Repositry Root Path : ");
      property = readInput();
      if(!property.equals("")) config.put("RepositoryFileRootPath", property);
      
      out.print("New External Program File Repositry Path : ");
      property = readInput();
      if(!property.equals("")) config.put("ExternalProgramFilePath", property);      
      
    out.println("\n*** Part of mailing\n");
      out.print("New SMTP Server : ");
      property = readInput();
      if(!property.equals("")) config.put("SMTPServer", property);
      
      out.print("New SMTP Server Port : ");
      property = readInput();
      if(!property.equals("")) config.put("SMTPServerPort", property);
      
      out.print("New Sending Mail Address : ");
      property = readInput();
      if(!property.equals("")) config.put("MailFrom", property);
  }
  




}
