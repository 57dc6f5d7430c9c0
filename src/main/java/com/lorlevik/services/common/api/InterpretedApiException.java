package com.lorlevik.services.common.api;

import com.mks.api.response.APIException;

/**
 * A plain record of a failed command; it is not a Throwable and cannot be thrown. Only exitCode
 * can change after construction.
 */
public class InterpretedApiException
{
   public final APIException cause;
   public final String message;
   public final String command;
   public int exitCode;

   /**
    *
    * @param cause  the cause, an instance of com.mks.api.response.APIException.
    *              The com.mks.api.response.APIException is a checked exception.
    *
    * @param message the message returned by the Interpreter
    *
    * @param command the command string representing the exact command that was run to get this classs set
    *
    * @param exitCode the exit code of the Interpreter
    *
    */
   public InterpretedApiException(APIException cause, String message, String command, int exitCode)
   {
      this.cause = cause;
      this.message = message;
      this.command = command;
      this.exitCode = exitCode;
   }

}
