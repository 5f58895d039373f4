package com.renlavio.server.util.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates public getters, setters and toString for every field below.
 */
@Getter
@Setter
@ToString
public class FileBaseDto {

  protected String originFileName; //원본 저장 파일명
  protected String saveFileName; //저장 파일명
  protected long fileSize; //파일 사이즈
  protected String createdDt; //등록일
}
