package oz.dm.meta;

import com.ralreto.file.OZInvalidPasswordException;

import java.io.File;
import java.io.InputStream;

import oz.dm.OZBindException;
import oz.util.OZAttributeList;

/**
 * 리포트 정의서를 DataModule로 설정하고, 원본 입력스트림등을 DataModule에 설정하는
 * 역할을 한다
 */
public interface DataModuleLoader {
	/**
	 * QD에서 사용하기 위한 속성목록 설정.
	 *
	 * @param attList QD용 속성 오브젝트
	 */
	public void setQDAttributeList(OZAttributeList attList);

	/**
	 * 리포트 정의서(InputStream)를 읽어서 DataModule을 반환한다
	 *
	 * @param is 리포트 정의서(InputStream)
	 * @param createObjStream 바이너리데이터를 임시파일(ObjStream) 형태로 유지할것인지 여부
	 * @return 생성된 DataModule
	 * @exception OZBindException 내부, 인터페이스 바인드 예외
	 */
	public OZDataModule getDataModule(InputStream is, boolean createObjStream)
		throws OZBindException, OZInvalidPasswordException;

	/**
	 * 리포트 정의서(File)를 읽어서 DataModule을 반환한다
	 *
	 * @param source 리포트 정의서(File)
	 * @return 생성된 DataModule
	 * @exception OZBindException 내부, 인터페이스 바인드 예외
	 */
	public OZDataModule getDataModule(File source)
		throws OZBindException, OZInvalidPasswordException;
}
